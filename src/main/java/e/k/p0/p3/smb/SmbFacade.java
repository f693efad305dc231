/*
 * Single access point for SMB operations, resolved by reflection when the class loads. INST takes
 * the public static INST field of com.fenlerel.networking.SmbImpl. If that lookup fails in any
 * way, including a failed cast, the stack trace is printed and a plain SmbFacade is used instead.
 * In the plain instance every method returns null or does nothing, so callers must handle null
 * results.
 */
package e.k.p0.p3.smb;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;

import app.accounts.files.FileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

public class SmbFacade
{
	public static final SmbFacade INST;

	@SuppressLint("PrivateApi")
	private static SmbFacade loadImpl()
	{
		try {
			// getField finds only public fields, so a non-public INST ends up in the fallback
			// path.
			Field field = Class.forName("com.fenlerel.networking.SmbImpl").getField("INST");
			// The null receiver reads a static field. A wrong type throws ClassCastException,
			// which the Exception catch also handles.
			return (SmbFacade) field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new SmbFacade();
	}

	static {
		INST = loadImpl();
	}

	/**
	 * Base behavior for the fallback instance, as with the other methods here: there is no
	 * implementation, so it returns null.
	 */
	public DirFragment getDirFragment()
	{
		return null;
	}

	public List<LocationInfo> getLocationInfo(Uri uri)
	{
		return null;
	}

	public @Nullable InputStream openFile(Uri fileUri) throws IOException
	{
		return null;
	}

	public @Nullable FileEntry getEntryByUri(Uri uri, int opLocal)
	{
		return null;
	}

	public @Nullable FileEntry[] enumFolder(Uri uri)
	{
		return null;
	}

	public @Nullable FileEntry createFolder(Uri uri)
	{
		return null;
	}

	public @Nullable DirFragment getServerFragment()
	{
		return null;
	}

	public void uploadStream(String filePath, InputStream is) throws IOException
	{
	}

	public @Nullable FileEntry uploadFile(Uri destination, String name, InputStream is) throws IOException
	{
		return null;
	}

	public void addServer(Fragment fragmentOfCaller)
	{

	}


}
