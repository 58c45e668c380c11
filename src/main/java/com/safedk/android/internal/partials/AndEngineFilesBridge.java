/*
 * Wraps the FileOutputStream and FileInputStream constructors and FileInputStream.getFD in static
 * methods, each tagged with the "org.andengine" label. Every method logs its own signature and
 * argument, makes the real call, and then passes the path or stream to CreativeInfoManager.a. The
 * output-stream variants return whatever that call returns, while the input-side methods return
 * their own result after it. A failing constructor, such as one throwing FileNotFoundException,
 * throws before CreativeInfoManager is reached.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// Partial class for file stream constructors and methods.
public class AndEngineFilesBridge {

    // FileOutputStream(File file)
	public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException{
        Logger.d("AndEngineFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndEngineFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");

        try{
            // The argument log sits inside a catch-all, so a failure while building the message
            // cannot stop the stream from opening; a null file is logged as "NA".
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        }catch(Throwable e){
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + e.getMessage());
        }

        FileOutputStream result = new FileOutputStream(file);
        // The caller receives the value returned by CreativeInfoManager.a, not necessarily the
        // local result, so callers must use the return value.
        return CreativeInfoManager.a("org.andengine",file.getPath(), result);
    }

    // FileOutputStream(String path)
	public static FileOutputStream fileOutputStreamCtor(String path) throws FileNotFoundException{
        Logger.d("AndEngineFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndEngineFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;)Ljava/io/FileOutputStream;");

        try{
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, path = " + path);
        }catch(Throwable e){
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + e.getMessage());
        }

        FileOutputStream result = new FileOutputStream(path);
        return CreativeInfoManager.a("org.andengine",path , result);
    }

    // FileInputStream(String path)
	public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException{
        Logger.d("AndEngineFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndEngineFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");

        // This log has no try block around it, unlike the output-stream variants.
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + path);

        FileInputStream result = new FileInputStream(path);
        // Here the stream comes before the path, and the call's return value is ignored, so the
        // stream opened here is what the caller gets.
        CreativeInfoManager.a("org.andengine",result,path);
        return result;
    }

    // FileDescriptor getFD()
	public static FileDescriptor fileInputStreamGetFD(FileInputStream targetInstance) throws IOException{
        Logger.d("AndEngineFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AndEngineFilesBridge;->fileInputStreamGetFD(Ljava/io/FileInputStream;)Ljava/io/FileDescriptor;");

        Logger.d("SafeDKFiles", "fileInputStreamGetFD started, targetInstance = " + targetInstance);

        // getFD runs first, so an IOException it throws skips the CreativeInfoManager call.
        FileDescriptor fd = targetInstance.getFD();
        CreativeInfoManager.a("org.andengine",targetInstance,fd);
        return fd;
    }

}
