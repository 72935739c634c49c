/*
 * Forwards content-provider operations for URIs that wrap another URI. encodeUri packs the real
 * target into the _da_uri_ query parameter of a content URI on the given authority. Every data
 * method here unpacks it with decodeUri and passes the call, with this provider's context, to the
 * matching ContentProviderCompat method. A URI without the parameter yields 0 or null instead.
 * call is separate: in the main process it handles one method name that registers a client process
 * with the activity manager service and returns its init parameters.
 */
package com.da.internal.client.proxy;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.da.internal.ContentProviderCompat;
import com.da.internal.client.DAClient;
import com.da.internal.client.DAClientInitParams;
import com.da.internal.client.IDAClient;
import com.da.internal.server.DAServiceManager;
import com.da.internal.server.am.DAActivityManager;

import java.io.FileNotFoundException;

@SuppressLint("NewApi")
public class ProviderProxy extends ContentProvider {
    /**
     * Query-parameter name under which encodeUri stores, and decodeUri reads, the wrapped URI
     * string.
     */
    private static final String PARAMETER_KEY = "_da_uri_";

    /**
     * Returns null when the parameter is absent, which every caller here treats as nothing to
     * forward; otherwise the stored string is parsed back into a Uri.
     */
    public static Uri decodeUri(Uri data) {
        String uriString = data.getQueryParameter(PARAMETER_KEY);
        if (uriString == null) {
            return null;
        }
        return Uri.parse(uriString);
    }

    public static Uri encodeUri(String authority, Uri data) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority(authority);
        builder.appendQueryParameter(PARAMETER_KEY, data.toString());
        return builder.build();
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Same shape as the other data methods: unwrap the target, forward, and report 0 inserted
        // rows when the URI carries no target.
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.bulkInsert(getContext(), _uri, values);
        }
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Outside the main process, or for any other method name, nothing is done and null is
        // returned.
        if (DAClient.isMainProcess()) {
            if (TextUtils.equals("_double_agent_|_initprocess_", method)) {
                // Reads the caller's process name, pid and client binder from extras; the binder
                // is turned into an IDAClient with IDAClient.Stub.asInterface before registration.
                String processName = extras.getString("real_process_name");
                int pid = extras.getInt("pid");
                IBinder client = extras.getBinder("client");
                // The service registered under Context.ACTIVITY_SERVICE in DAServiceManager is
                // cast to DAActivityManager; a null from registerClient leads to the null return
                // below.
                DAClientInitParams result = ((DAActivityManager) DAServiceManager
                        .getService(Context.ACTIVITY_SERVICE))
                        .registerClient(processName, pid, IDAClient.Stub.asInterface(client));
                if (result != null) {
                    Bundle _extras = new Bundle();
                    // The init params go back to the caller under the key init_params.
                    _extras.putParcelable("init_params", result);
                    return _extras;
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Uri canonicalize(Uri uri) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // The result from ContentProviderCompat is returned as is; this method does not wrap
            // it with encodeUri again.
            return ContentProviderCompat.canonicalize(getContext(), _uri);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // Deleted-row count from the target, or 0 when no target is encoded.
            return ContentProviderCompat.delete(getContext(), _uri, selection, selectionArgs);
        }
        return 0;
    }

    @Nullable
    @Override
    public String[] getStreamTypes(@NonNull Uri uri, @NonNull String mimeTypeFilter) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.getStreamTypes(getContext(), _uri, mimeTypeFilter);
        }
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // The MIME type is asked of the real target, so callers see the target's type rather
            // than one chosen here.
            return ContentProviderCompat.getType(getContext(), _uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.insert(getContext(), _uri, values);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns true with no setup; all work happens per call through decodeUri and
        // ContentProviderCompat.
        return true;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, String mode) throws FileNotFoundException {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // When no target is encoded, file and asset-file opens return null rather than
            // throwing FileNotFoundException.
            return ContentProviderCompat.openAssetFile(getContext(), _uri, mode);
        }
        return null;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, String mode) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.openFile(getContext(), _uri, mode);
        }
        return null;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri uri,
                                                  @NonNull String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.openTypedAssetFile(getContext(), _uri, mimeTypeFilter, opts);
        }
        return null;
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Cursor query(Uri uri,
                        String[] projection,
                        Bundle queryArgs,
                        CancellationSignal cancellationSignal) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // Bundle-based query overload; the arguments pass through unchanged with the unwrapped
            // URI.
            return ContentProviderCompat.query(getContext(), _uri,
                    projection,
                    queryArgs,
                    cancellationSignal);
        }
        return null;
    }

    @Nullable
    @Override
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public Uri uncanonicalize(Uri uri) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.uncanonicalize(getContext(), _uri);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // Returns the target's updated-row count, or 0 if no target is encoded.
            return ContentProviderCompat.update(getContext(), _uri, values, selection, selectionArgs);
        }
        return 0;
    }

    @Nullable
    @Override
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode,
                                             CancellationSignal signal) throws FileNotFoundException {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // The CancellationSignal overloads mirror the plain ones and hand the signal on
            // unchanged.
            return ContentProviderCompat.openAssetFile(getContext(), _uri, mode, signal);
        }
        return null;
    }

    @Nullable
    @Override
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode,
                                         CancellationSignal signal) throws FileNotFoundException {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.openFile(getContext(), _uri, mode, signal);
        }
        return null;
    }

    @Nullable
    @Override
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri uri, @NonNull String mimeTypeFilter, Bundle opts,
                                                  CancellationSignal signal) throws FileNotFoundException {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            return ContentProviderCompat.openTypedAssetFile(getContext(), _uri, mimeTypeFilter, opts, signal);
        }
        return null;
    }

    @Nullable
    @Override
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // Selection, arguments, sort order and signal reach the target as given; only the URI
            // is rewritten.
            return ContentProviderCompat.query(getContext(), _uri,
                    projection,
                    selection, selectionArgs,
                    sortOrder, cancellationSignal);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        Uri _uri = decodeUri(uri);
        if (_uri != null) {
            // Plain five-argument query, forwarded the same way without a cancellation signal.
            return ContentProviderCompat.query(getContext(), _uri,
                    projection,
                    selection, selectionArgs,
                    sortOrder);
        }
        return null;
    }
}
