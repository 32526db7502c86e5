/*
 * Downloads a URL to a local file over HttpURLConnection while updating a ProgressDialog in bytes.
 * On HTTP 200 it streams the body in 1 KB chunks and returns the file; any other status
 * disconnects and returns null. Exceptions from connecting, reading or writing propagate to the
 * caller.
 */
package com.edu.ljl.kt.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile {

	@SuppressLint("NewApi")
	public static File getFile(String path, String filepath, ProgressDialog pd)throws Exception {
		
        URL url = new URL(path);
        HttpURLConnection conn =(HttpURLConnection)url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        conn.setRequestProperty("Charset","UTF-8");
        conn.connect();
        int code=conn.getResponseCode();
        if(code==200){
            //返回输入流
            InputStream is = conn.getInputStream();
        	int curent=0;
        	int tatol=conn.getContentLength();
        	// Converts bytes to megabytes, e.g. 1,234,567 bytes gives about 1.1774, rounded below
        	// to 1.18 and shown as "1.18MB".
        	double size=conn.getContentLength()/1024.0/1024.0;
        	double lengthValue = size;
        	BigDecimal   b   =   new   BigDecimal(lengthValue);  
        	double   f1   =   b.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
        	// The dialog maximum and progress are both byte counts, so the bar fills as bytes
        	// arrive.
        	pd.setMax(tatol);
        	pd.setProgressNumberFormat(f1+"MB");
        	System.out.println("文件大小为:"+f1);
        	
        	File file=new File(filepath);
    		FileOutputStream fileout=null;
            try {
            fileout=new FileOutputStream(file);
            byte[] buf=new byte[1024];
            int len=-1;
            while ((len=is.read(buf))!=-1) {
            	fileout.write(buf, 0, len);
            	curent+=len;
            	pd.setProgress(curent);
			}
            fileout.flush();
            } finally {
            	// Nested finally blocks close the output, then the input, then disconnect, each
            	// running even if an earlier close throws.
            	try {
            		if (fileout!=null) fileout.close();
            	} finally {
            		try {
            			is.close();
            		} finally {
            			conn.disconnect();
            		}
            	}
            }
    		return file;
        }
		// No file is created for a non-200 response.
		conn.disconnect();
		return null;
    }
}
