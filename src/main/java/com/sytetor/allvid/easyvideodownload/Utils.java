package com.sytetor.allvid.easyvideodownload;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {


    public static void CopyStream(InputStream inputStream, OutputStream outputStream) {


        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    return;
                }
                outputStream.write(buffer, 0, read);
            }


        } catch (Exception e) {

        }


    }
}
