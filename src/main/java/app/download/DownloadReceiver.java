/*
 * Relays download-update broadcasts to a listener that must also be a BaseFileActivity, since both
 * branches cast to it. An update carrying a title renames the listener's view. An unfinished
 * update forwards progress, and a finished update closes the activity.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import app.about.BaseFileActivity;

/**
 * DownloadReceiver
 * This is the BroadcastReceiver for the Service
 * It will intercept any intents broadcasted by the service and redirect them to the callback activity
 *
 */

public class DownloadReceiver extends BroadcastReceiver {
		
		public DownloadListener listener;
		
		/**
		 * The context argument is not kept; only the listener is stored.
		 */
		public DownloadReceiver(ContextWrapper context,DownloadListener listener){
			this.listener = listener;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FileDownloadService.FD_DOWNLOAD_UPDATE)){
				String uri = intent.getStringExtra(FileDownloadService.FD_URI);
				String title = intent.getStringExtra(FileDownloadService.FD_TITLE);
				boolean finished = intent.getBooleanExtra(FileDownloadService.FD_FINISH, false);
				if (title != null) listener.updateTitle(title,uri);
				int progress = intent.getIntExtra(FileDownloadService.FD_PROGRESS, 0);
				int total = intent.getIntExtra(FileDownloadService.FD_TOTAL, 1);
				// An update counts as in progress while the finish flag is unset and either the
				// total is unknown (zero or less) or bytes remain. For example, progress 50000 of
				// total 200000 goes to onResultReceived, while 200000 of 200000 takes the finish
				// path even without the flag.
				if (!finished && (total<=0 || progress<total)){
					((BaseFileActivity) listener).onResultReceived(progress, total,uri);
				}
				else{
					BaseFileActivity baseFileActivity = (BaseFileActivity) listener;
					// A finish for a different URI is ignored, so the activity closes only for the
					// download it tracks; a null on either side lets it close.
					if (uri != null && baseFileActivity.uriString != null && !uri.equals(baseFileActivity.uriString))
						return;
					baseFileActivity.uriString = null;				
					baseFileActivity.finish();
				}
			}					
		}

		public interface DownloadListener{
			public void updateTitle(String title,String uri);
		}



}
