package app.files.misc;

public class InterstitialCounter {

        // Deletions since the last interstitial; -1 until the first one is shown
        public static int deleteCounter = -1;

        public interface AfterDeleteListener {
            void onAfterDelete();
        }
}
