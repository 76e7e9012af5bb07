/*
 * Checks a remote JSON endpoint for the published version and downloads an update file.
 * checkVersion reads the whole response, fills the link and nombre lists from its links array, and
 * stores the published and local versions as integers. isUpToDate later compares those integers.
 * downloadNewVersion copies a link into a temp file, posts progress to the root controller, then
 * hands the file to mainApp.
 */
package es.callanix.addressmanagergb2.check;

import es.callanix.addressmanagergb2.MainApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import javafx.application.Platform;

import org.json.JSONObject;

public class Version {
	MainApp mainApp;
	int currentPublishedVersion = 0, currentAppVersion = 0;
	
	/**
	 * Parallel lists: index i in both comes from the same links entry. Each successful
	 * checkVersion appends to them without clearing them.
	 */
	public ArrayList<String>link = new ArrayList(),
			nombre = new ArrayList();
	
	public Version(MainApp mainApp) {
		this.mainApp=mainApp;
	}
	
	public boolean isUpToDate() {
		boolean res = true;
		
		// The comparison is strict, so equal versions count as current. Before checkVersion
		// succeeds, both values are 0 and this returns true.
		if (currentAppVersion < currentPublishedVersion)
			res=false;
		
		return res;
	}
		
	public void checkVersion() {
		try {
			URL url = new URL(System.getProperty("addressmanagergb2.updateUrl", "https://updates.example/public_api/get_current_version/50123395"));
			Scanner scanner = new Scanner(url.openStream());
	        String result = new String();
	        while(scanner.hasNext()){
	            result += scanner.nextLine();
	        }
	        scanner.close();
	        
	        JSONObject response = new JSONObject(result);
	        
	        if (response.getBoolean("error")) {
	        	// error por cualquier cosa
	        }
	        else {
		        // version must be a decimal integer string; otherwise Integer.valueOf below throws
		        // NumberFormatException, which the IOException handler does not catch.
		        String published_version = response.getString("version");
		        for (int i=0; i<response.getJSONArray("links").length(); i++) {
		        	JSONObject link_aux = response.getJSONArray("links").getJSONObject(i);
		        	link.add(link_aux.getString("link"));
		        	nombre.add(link_aux.getString("description"));
		        }
		        // Obtenemos el int
		        currentPublishedVersion = Integer.valueOf(published_version);		        
		        currentAppVersion = Integer.valueOf(mainApp.getAppVersion());
	        }
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
	}

    /**
     * Return the file extension given the file name
     */
    public String getFileExt(String fname) {
        String ret = ".";
        // Example: "Setup.EXE" gives ".exe", and a name without a dot gives "." alone.
        int pos = fname.lastIndexOf('.');
        if (pos >= 0) {
            ret = fname.substring(pos);
        }
        return ret.toLowerCase();
    }
    
    public void downloadNewVersion(String name, String link) throws IOException {
    	try {
    		// The full name is the temp file prefix and its extension is the suffix, so "app.zip"
    		// yields a name like app.zip, then random digits, then .zip.
    		File mFile = File.createTempFile(name, getFileExt(name));
    	
		    HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		    long fullFileSize = c.getContentLength(); // full file size
		    try (BufferedInputStream in = new BufferedInputStream(c.getInputStream());
		    		FileOutputStream fout = new FileOutputStream(mFile.getPath());
		    		BufferedOutputStream dataout = new BufferedOutputStream(fout, 1024)) {
			    byte data[] = new byte[1024];
			    long downloadedFileSize = 0;
			    int x = 0;
			    while ((x = in.read(data, 0, 1024)) >= 0) {
			        downloadedFileSize += x;
			        // Fraction of bytes received times 100000, kept as an int for the callback:
			        // 512 of 2048 bytes gives 25000, which is shown as 0.25.
			        final int currentProgress = (int) ((((double) downloadedFileSize) / ((double) fullFileSize)) * 100000d);
			        // Progress goes through Platform.runLater because JavaFX controls may only be
			        // changed on the application thread.
			        Platform.runLater(new Runnable() {
			     			
			     			@Override
			     			public void run() {
			     				mainApp.rootController.setPercentage(((double) currentProgress/100000.0));
			     			}
			     		});
			        dataout.write(data, 0, x);
			    }
		    } finally {
		    	c.disconnect();
		    }
		    // Only reached when the whole stream was copied without an exception.
		    mainApp.file=mFile;
    	} catch (FileNotFoundException f) {
    		throw f;
    	} catch (IOException io) {
    		throw io;
    	}

	}

}
