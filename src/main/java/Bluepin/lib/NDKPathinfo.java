/*
 * Tracks where the app keeps its files: a location flag for internal storage or a removable card,
 * the card's mount path, the cache path, the current page path and OgPath. initPathInfo must run
 * first, since it stores the context and the SharedPreferences that setSdcardLocation writes to.
 * The flag is persisted under "SDCARDLOCATION" whenever it changes. The card path comes from
 * getExternalMounts, which parses the output of the "mount" command. Checkremount then follows
 * bind mounts to another path or falls back to the second entry of getExternalFilesDirs.
 */
package Bluepin.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class NDKPathinfo {
	public static final int ON  = 1;
	public static final int OFF = 0;
	/**
	 * Values stored under the "SDCARDLOCATION" preference key.
	 */
	public static final int INNERCARD = 0;
	public static final int EXCARD    = 1;
	private static Context appContext;
	private String cachepath = null;
	private SharedPreferences m_pref = null;
	private String Exsdcard = "";
	private int SDCARDLOCATION;
	private String CurrentPagePath;
	private int SDCARDSTATE;
	private String OgPath;
	
	public void setCachePath( String Path ) {
		cachepath = Path;
	}
	
	public String getCachePath() {
		return cachepath;
	}
	
	public void setExsdcard( String Path ) {
		// Null is stored as "", so callers test the length instead of null.
		Exsdcard = Path == null ? "" : Path;
	}
	
	public String getExsdcard() {
		return Exsdcard;
	}
	
	public void setSdcardLocation( int loc ) {
		SDCARDLOCATION = loc;
		// Persists at once; m_pref is set only by initPathInfo.
		SharedPreferences.Editor editor = m_pref.edit();
		editor.putInt( "SDCARDLOCATION" , SDCARDLOCATION);
		editor.commit();
	}
	
	public int getSdcardLocation() {
		return SDCARDLOCATION;
	}
	
	public void setCurrentPagePath( String p ) {
		CurrentPagePath = p;
	}
	
	public String getCurrentPagePath() {
		return CurrentPagePath;
	}
	
	public void setSdcardState( int state ) {
		SDCARDSTATE = state;
	}
	
	public int getSdcardState() {
		return SDCARDSTATE;
	}
	
	public void setOgPath( String P ) {
		OgPath = P;
	}
	
	public String getOgPath() {
		return OgPath;
	}
	
	public void initPathInfo(Context context,SharedPreferences pref) {
		appContext=context;
		m_pref = pref;
		setExsdcard( getMicroSDCardDirectory( context ) );
		// -1 marks a key that was never written, so the location defaults to INNERCARD and that
		// default is saved.
		if(pref.getInt( "SDCARDLOCATION" , -1 ) == -1) {
			SDCARDLOCATION = INNERCARD;
			SharedPreferences.Editor editor = m_pref.edit();
			editor.putInt( "SDCARDLOCATION" , INNERCARD );
			editor.commit();
		}else{
			SDCARDLOCATION = m_pref.getInt( "SDCARDLOCATION" , -1 );
		}
		try {
			// The external cache path with "/cache" swapped for "/.file", e.g.
			// ".../Android/data/pkg/cache" becomes ".../Android/data/pkg/.file". A null cache dir
			// throws here and OgPath is left unchanged.
			OgPath = context.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getMicroSDCardDirectory( Context context ) {
		return getExternalMounts( context );
	}
	
	
	public String getExsdcardCachepath() {
		// Built from the activity's shared instance, not from this object's fields.
		return NDKActivity.getNDKPathinfo().getExsdcard()+"/Android/data/"
		+NDKActivity.BSC_Activity.getPackageName()+"/.file";
	}
	
	public String ChangeCachePath(SharedPreferences pref,Context context) {
		// Toggles the location. Switching to the card points the cache at the card's package
		// "/cache" directory, while internal storage uses the "/.file" form.
		if(SDCARDLOCATION == INNERCARD) {
			SDCARDLOCATION = EXCARD;
			setExsdcard( getMicroSDCardDirectory( appContext ) );
			if( getExsdcard() != null && getExsdcard().length() > 0 ) {
				setCachePath( getExsdcard()+"/Android/data/"+ NDKActivity.BSC_Activity.getPackageName()+"/cache" );
			}else{
				// no SD card found: fall back to the internal cache
				setCachePath("");
				// Reverting also reloads the current layer from native code.
				SDCARDLOCATION = INNERCARD;
				setCachePath(NDKActivity.BSC_Activity.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file"));
				NativeMethod.loadcurrentLayer();		
			}
		}else {
			SDCARDLOCATION = INNERCARD;
			setCachePath(NDKActivity.BSC_Activity.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file"));			
		}
		// Writes through the pref argument rather than m_pref, then creates the .nomedia marker.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("SDCARDLOCATION" , SDCARDLOCATION );
		editor.commit();
		NDKActivity.BSC_Activity.CreateNoMedia(context);
		return getCachePath(); 
	}
	
	public static String getExternalMounts(Context context) {
		// The primary storage path is excluded from the card candidates.
		final String DefaultPath=Environment.getExternalStorageDirectory().getPath();
	    Process process = null;
	    //params of regular expression 
	    String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
	    String mountOutput = "";
	    try {
	        process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
	        // The command is waited on before its whole output is read into one string.
	        process.waitFor();
	        InputStream is = process.getInputStream();
	        byte[] buffer = new byte[1024];
	        int len;
	        while((len = is.read(buffer)) != -1){
	            mountOutput = mountOutput + new String(buffer, 0, len);
	        }
	        is.close();
	    }catch(Exception e) {
	        e.printStackTrace();
	    }
	    String fullinfo = "";
	    String mountpath=null;
	    //parse output
	    final String[] lines = mountOutput.split("\n");
	    int i=0;
	    for (String line : lines) {
	        // Lines with "asec" are skipped. The case-insensitive regex keeps vold lines with a
	        // listed filesystem and "rw".
	        if (!line.toLowerCase(Locale.US).contains("asec")) {
	            if (line.matches(reg)) {
	                String[] parts = line.split(" ");
	                for (String part : parts) {
	                    // Every "/" token without "vold" that differs from the primary path
	                    // becomes the candidate, so the last one across all lines wins. For
	                    // "/dev/block/vold/179:65 /storage/sdcard1 vfat rw" it is
	                    // "/storage/sdcard1". The line is blanked so Checkremount skips it.
	                    if (part.startsWith("/"))
	                        if (!part.toLowerCase(Locale.US).contains("vold") && !part.equals(DefaultPath)){
	                        	fullinfo=line;
	                        	//fullpath info 
	                        	mountpath=part;
	                        	lines[i]="";
	                        }
	                }
	            }
	        }
	        // The for-each loop has no index, so i tracks the position for blanking.
	        i++;
	    }
	    return Checkremount(lines,fullinfo,mountpath,context);
	}
	
	public static String Checkremount(String[] lines,String fullinfo,String mountpath,Context context) {
		boolean pathchange;
		String prevMount = null;
		if(mountpath==null)
		{
			File[] sdcards = ContextCompat.getExternalFilesDirs(context, null);
			if(sdcards.length>1 && sdcards[1]!=null){
				mountpath=sdcards[1].getPath();
				mountpath=mountpath.substring(0,mountpath.indexOf("/Android"));					
			}else{
				mountpath=null;
			}
		}
		else{
			prevMount = mountpath;
			pathchange = true;
			// Follows bind mounts. A remaining rw line holding mountpath as an exact token moves
			// mountpath to that line's first other "/" token, and the pass repeats. Each matching
			// line is blanked, so the loop ends.
			while ( pathchange == true ) {
				pathchange = false;
				for (int i = 0; i < lines.length; i++) {
					String line = lines[i];
					if(line.equals(fullinfo))	continue;
					if(line.contains(mountpath) && !line.toLowerCase(Locale.US).contains("asec")){
						if (line.matches(".*rw.*")) {
							String[] parts = line.split(" ");
							fullinfo=line;
							lines[i]="";
							boolean ismatch=false;
							for (int j = 0; j < parts.length; j++) {
								String part = parts[j];
								if(part.startsWith("/") && part.equals(mountpath)){
									ismatch=true;
									break;
								}
							}if(ismatch){
								for (int j = 0; j < parts.length; j++) {
									String part = parts[j];
									if(part.startsWith("/")){
										if(!part.equals(mountpath)){
											mountpath=part;
											break;
										}
									}
								}
								pathchange = true;
							}
						}
					}
				}	
			}
			// When no mount redirected the path, the second app-specific external dir is preferred
			// when present.
			if(prevMount.equals(mountpath)){
				File[] sdcards = ContextCompat.getExternalFilesDirs(context, null);
				if(sdcards.length>1 && sdcards[1]!=null){
					mountpath=sdcards[1].getPath();
					mountpath=mountpath.substring(0,mountpath.indexOf("/Android"));					
				}
			}			
			//In case of the external storage that was rejected.
			if (mountpath.contains("media_rw")){
				// Lists the directory two levels above primary storage; the last entry whose path
				// contains one of the three card names replaces mountpath.
				File[] array =Environment.getExternalStorageDirectory().getParentFile().getParentFile().listFiles();
				for(File file : array){
					if(file.getAbsolutePath().toLowerCase().contains("sdcard1") || 
						file.getAbsolutePath().toLowerCase().contains("extsdcard") ||
						file.getAbsolutePath().toLowerCase().contains("external_sd"))
						mountpath = file.getAbsolutePath();
				}
			}
		}
		// May be null when no card is found; setExsdcard turns that into "".
		return mountpath;
	}
}
