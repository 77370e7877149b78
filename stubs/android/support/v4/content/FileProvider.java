// Stand-in for the support library's FileProvider (android.support.v4.content.FileProvider):
// content:// uris for the app's files under the roots named in the provider's
// android.support.FILE_PROVIDER_PATHS XML, and the provider that opens them for other apps.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
	private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

	public static Uri getUriForFile(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			// The first root in HashMap order that contains the file wins here; the support
			// library picks the longest matching root, so nested roots may get other names.
			for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
				String rootPath = root.getValue().getCanonicalPath();
				if (path.startsWith(rootPath + File.separator))
					return new Uri.Builder().scheme("content").authority(authority)
							.encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
			}
		} catch (IOException e) {
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + file);
	}

	// name -> directory, from the <paths> XML of the provider with this authority
	private static Map<String, File> roots(Context context, String authority) throws IOException {
		Map<String, File> roots = new HashMap<String, File>();
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null)
			throw new IllegalArgumentException("No provider for " + authority);
		XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), META_DATA);
		if (xml == null)
			throw new IllegalArgumentException("Missing " + META_DATA + " meta-data");
		try {
			int type;
			while ((type = xml.next()) != XmlResourceParser.END_DOCUMENT) {
				if (type != XmlResourceParser.START_TAG)
					continue;
				String tag = xml.getName();
				File base = null;
				if (tag.equals("files-path"))
					base = context.getFilesDir();
				else if (tag.equals("cache-path"))
					base = context.getCacheDir();
				else if (tag.equals("external-path"))
					base = Environment.getExternalStorageDirectory();
				else if (tag.equals("external-files-path"))
					base = context.getExternalFilesDir(null);
				if (base != null) {
					String path = xml.getAttributeValue(null, "path");
					roots.put(xml.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
				}
			}
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			xml.close();
		}
		return roots;
	}

	private File fileForUri(Uri uri) throws FileNotFoundException {
		try {
			String name = uri.getPathSegments().get(0);
			File root = roots(getContext(), uri.getAuthority()).get(name);
			if (root != null) {
				File file = new File(root, uri.getPath().substring(name.length() + 2)).getCanonicalFile();
				if (file.getPath().startsWith(root.getCanonicalPath() + File.separator))
					return file;
			}
		} catch (IOException e) {
		}
		// The support library throws IllegalArgumentException or SecurityException here rather
		// than FileNotFoundException, so its query and delete do not turn a bad uri into null or
		// 0.
		throw new FileNotFoundException("No file for " + uri);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		// The support library asks MimeTypeMap about any extension; this stub knows only JPEG.
		return name != null && (name.endsWith(".jpg") || name.endsWith(".jpeg")) ? "image/jpeg" : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileForUri(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		// The projection is ignored here; the support library returns only the requested columns.
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return fileForUri(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}
}
