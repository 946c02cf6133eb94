/*
 * Returns a device id kept in the file ".goav" under the app's files directory. If the file is
 * missing, unreadable or holds a value TextHelper.isEnEmpty rejects, a new id is built, written
 * with setSource and made read-only. getSource and setSource are Okio helpers that log failures
 * instead of throwing and close their streams in finally blocks.
 */
package com.welverex.sns.game.data.hepler;

import android.content.Context;

import com.welverex.sns.utils.LogUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import java.io.File;
import java.nio.charset.Charset;
import java.util.UUID;

class DeviceIdHelper {

    private final static Charset UTF8 = Charset.forName("UTF-8");

    private static final String REAGE = "[null,:]";

    /**
     * synchronized so that two first-time callers cannot each generate and write a different id.
     */
    public static synchronized String getUniqeDevicedId(Context context) {
        // The file sits in internal storage, so the id lasts across restarts but goes when app
        // data is cleared.
        File file = new File(context.getFilesDir().getAbsolutePath()+"/.goav");
        String did = getSource(file);
        if (TextHelper.isEnEmpty(did)) {
            if (TextHelper.isEnEmpty(did)) {
                // Any "null" and ":" pieces are stripped first. The result is used as the base
                // only if TextHelper.isEnEmpty then rejects it, otherwise a random UUID is used.
                String serial = new StringBuilder().toString();
                if (!TextHelper.isEnEmpty(serial))
                    serial = serial.replace("null", "").replace(":", "");
                did = TextHelper.isEnEmpty(serial)
                        ? UUID.randomUUID().toString()
                        : serial;
                // Appending System.currentTimeMillis() makes ids generated at different moments
                // differ even with the same base.
                did += String.valueOf(System.currentTimeMillis());
            }
            // Saved in ".goav", so later calls read the same id back.
            setSource(file,did);
            // Failing to set read-only is ignored, since the id has already been written.
            if(file!=null&&file.exists()&&file.canWrite()){
                try{
                    file.setWritable(false);
                }catch(Exception e){}
            }
        }
        return did;
    }

    /**
     * Returns "" when the file is missing, is not a regular file, or the read fails. The whole
     * content is read as UTF-8, so nothing is trimmed.
     */
    public static String getSource(File file){
        Source source = null;
        BufferedSource bufferedSource = null;
        String did = "";
        try{
            if (file.exists() && file.isFile()) {
                source = Okio.source(file);
                bufferedSource = Okio.buffer(source);
                did = bufferedSource.readString(UTF8);
            }
        }catch(Exception e){
            LogUtils.log(e + "","[DeviceIdHelper]-->读取失败");
        }finally {
            // Each close has its own try, so a failure closing the buffer still lets the raw
            // source close.
            if(null != bufferedSource){
                try{
                    bufferedSource.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(null != source){
                try{
                    source.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return did;
    }

    /**
     * Failures are only logged, so the caller cannot see a lost write, and the next
     * getUniqeDevicedId call builds a new id.
     */
    public static void setSource(File file,String data) {
        Sink sink = null;
        BufferedSink bufferedSink = null;
        try{
            File parentFile = file.getParentFile();
            // A missing parent directory is created. When the parent exists, an old file is
            // deleted before the new write.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            } else {
                if (file.exists())
                    file.delete();
            }
            sink = Okio.sink(file);
            bufferedSink = Okio.buffer(sink);
            bufferedSink.writeString(data, UTF8);
            // Flush pushes buffered bytes to the file before the streams are closed.
            bufferedSink.flush();
        }catch (Exception e){
            LogUtils.log(e + "","[DeviceIdHelper]-->写入失败");
        }finally {
            if(null != bufferedSink){
                try{
                    bufferedSink.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(null != sink){
                try{
                    sink.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
