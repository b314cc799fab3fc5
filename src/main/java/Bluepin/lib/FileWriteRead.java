/*
 * Gives the app one place to open resources, manage local files and keep small persistent values.
 * readFile picks the source from the path: an http URL, an absolute file path on device storage,
 * or a bundled asset. When aesstatus is true it wraps most results in AES.decryptStream. The same
 * aesstatus flag also picks the folder that setBMA_PATH caches. Other helpers copy asset folders
 * to storage, unzip chosen entries, trim a history text file to a date window, and delete folders,
 * optionally within a time budget. They also read and write SharedPreferences, including a per-key
 * counter list that getChargingList reports to native code and then resets.
 */
package Bluepin.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileWriteRead extends Activity
{	
	public static String SPLASHPATH = "Splash.jpg";
	public static String FIRSTSPLASHPATH = "FirstSplash.jpg";
	public static String BMA_PATH = "";
	public static int pageNumber = 0;
	public static int videoseek = 0;
	public static boolean m_isPause = false;

	static ZipFile zip = null;
	
	public static InputStream read(String path)
	{
		// Takes the context from the InterfaceFrame instance first and falls back to the Splash
		// instance; with neither available it returns null without trying the path.
		if ( InterfaceFrame.getinstance() != null )
		{
			return readFile(path,InterfaceFrame.getinstance().getContext().getApplicationContext());
		}else if( Splash.getinstance() != null )
		{
			return readFile(path,Splash.getinstance().getContext().getApplicationContext());
		}else
		{
			return null;
		}
	}
	
	public static InputStream read(String path,Context mcontext)
	{
		return readFile(path,mcontext);
	}

	/**
	 * Returns null when opening fails, because the catch returns before the decryption step. Only
	 * .plist paths, the splash image and button_push.png stay unwrapped when aesstatus is on.
	 */
	private static InputStream readFile(String path, Context mcontext)
	{
		InputStream stream=null;
		
		try
		{
			if ( path.startsWith("http://") ) 
	        {
				path = new URL(new URL(path),path).toString();
		        URL url = new URL(path);
		        URLConnection cn = url.openConnection();
		        cn.connect();
		        stream = cn.getInputStream();
	        }
			else if ( path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) || path.startsWith("/data/data/") ||
					(path.contains(NDKActivity.getNDKPathinfo().getExsdcard()) && !NDKActivity.getNDKPathinfo().getExsdcard().equals("")) )
			{
				WeakReference<FileInputStream> temp = new WeakReference<FileInputStream>(new FileInputStream(path));
				FileInputStream fileinput = temp.get();
				WeakReference<BufferedInputStream> temp2 = new WeakReference<BufferedInputStream>(new BufferedInputStream(fileinput));
				stream = temp2.get();
				fileinput = null;
				temp = null;
				temp2 = null;
			}else
			{
				stream = mcontext.getAssets().open(path);
			}

		}catch(Exception e)
		{
			return stream;
		}

		if ( !path.contains(".plist") )
		{
			if ( aesstatus )
			{
				if ( !path.contains(SPLASHPATH) && !path.contains("button_push.png") )
				{
					stream = AES.decryptStream(stream);
				}
			}
		}
		
		return stream;
	}

	/**
	 * Copies the asset tree under bundlename only when nothing with that name exists in the
	 * external cache dir. Subfolders are handled through recursive and files through writeFile, so
	 * the copies land under the sibling ".file" folder.
	 */
	public static void assetsTosdcard(Context mcontext,String bundlename)
	{
		WeakReference<File> fo = new WeakReference<File>( new File(mcontext.getExternalCacheDir(),bundlename));
		File check = fo.get();
		if( !check.exists() )
		{
			String[] filePath;
			try {
				filePath = mcontext.getAssets().list(bundlename);
				for (String path : filePath) {
					if (isDir(path)) {
						recursive(mcontext, bundlename + "/" + path);
					} else {
						writeFile(mcontext, bundlename + "/" + path);
					}
				}				
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		fo = null;
		check = null;
	}

	private static void recursive(Context mcontext , String dirPath) {

		
		String[] filePath;
		
		try {
			filePath = mcontext.getAssets().list(dirPath);
			for (String path : filePath) {

				if (isDir(path)) {
					recursive(mcontext, dirPath + "/" + path);
				} else {
					writeFile(mcontext, dirPath + "/" + path);
				}

			}

		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void writeFile(Context mcontext , String path)
	{
		// Builds the target root by swapping "/cache" for "/.file", so ".../pkg/cache" becomes
		// ".../pkg/.file"; the asset's relative path is then rebuilt beneath it.
		String cachePath = mcontext.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file");
		if ( !isDir(path) )
		{
			WeakReference<File> fo = new WeakReference<File>(new File(cachePath, path));
			File outputFile = fo.get();
			
			// The parent folders are created first because FileOutputStream cannot create missing
			// directories.
			outputFile.getParentFile().mkdirs();
			
			try 
			{

				InputStream is = mcontext.getAssets().open(path);
			
				int nLength;
			
				WeakReference<byte[]> temp = new WeakReference<byte[]>(new byte[5120]);
				byte[] byteBuffer = temp.get();
				WeakReference<FileOutputStream> temp2 = new WeakReference<FileOutputStream>(new FileOutputStream(outputFile));
			
				FileOutputStream fos = temp2.get();
				

				try
				{
					while ((nLength = is.read(byteBuffer)) > 0)
					{
						fos.write(byteBuffer, 0, nLength);
					}
					fos.flush();
					
				}finally
				{

					if ( is != null )
						is.close();
					
					if ( fos != null )
						fos.close();						

				}
				
			} catch (IOException e) 
			{

				e.printStackTrace();
			}
			
		}		
	}
	
	/**
	 * Runs only while BMA_PATH is empty, so the first call fixes the folder ("Bluepin" when
	 * aesstatus is true, "Normal" otherwise). aesstatus must therefore be set before this is first
	 * called. The stored path always ends with "/".
	 */
	public static void setBMA_PATH()
	{
		if( BMA_PATH.length() <= 0 )
		{
			File makeDir;
			if ( aesstatus )
			{
				WeakReference<File> temp = new WeakReference<File>(new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"Bluepin"));
				makeDir = temp.get();
			}else
			{
				WeakReference<File> temp = new WeakReference<File>(new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"Normal"));
				makeDir = temp.get();
			}
			makeDir.mkdirs();
			BMA_PATH = makeDir.getAbsolutePath()+"/";
			makeDir = null;
		}
	}
	
	/**
	 * Same caching rule as the overload above, but the folder is placed under the app's ".file"
	 * directory next to its external cache dir rather than at the storage root.
	 */
	public static void setBMA_PATH(Activity activity)
	{
		if( BMA_PATH.length() <= 0 )
		{
			File makeDir;
			if ( aesstatus )
			{
				WeakReference<File> temp = new WeakReference<File>(new File((activity.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file")) ,"Bluepin"));
				makeDir =temp.get();
			}else
			{
				WeakReference<File> temp = new WeakReference<File>(new File((activity.getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file")),"Normal"));
				makeDir =temp.get();
			}
			makeDir.mkdirs();
			BMA_PATH = makeDir.getAbsolutePath()+"/";
			makeDir = null;
		}
	}
	
	public static boolean Is_Exist_Check(String source)
	{
		WeakReference<File> temp = new WeakReference<File>(new File(source));
		File fi = temp.get();

		return fi.exists();
	
	}
	
	/**
	 * Guesses from the name alone: a dot after the first character followed by an extension under
	 * 7 characters (dot included) means a file. So "bg.png" gives ".png" and is a file, while
	 * "images" and ".hidden" count as folders.
	 */
	private static boolean isDir(String path) 
	{

		boolean isDir = true;
		if (path.lastIndexOf(".") > 0) {
			String temp = path.substring(path.lastIndexOf("."), path.length());
			if ( temp.length() < 7 ) //길이가 너무 길면 검색 날리지 않도록 한다.
			{
				isDir = false;
			}
		}

		return isDir;
	}
	
	/**
	 * Rewrites the file with a leading run of its lines. Copying stops before the first "Data :
	 * 201" line whose date is more than 89 days after the first dated line. It also stops after
	 * the first blank line once at least maxReadLine*2 lines are kept.
	 */
	public static void ReWrite_userhistory(String filepath, int maxReadLine)
	{
		FileInputStream fis = null;

		String kept = "";
		
		try 
		{
			fis = new FileInputStream(filepath);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if ( fis != null )
		{
			BufferedReader bufferReader  = null;
			try 
			{
				bufferReader = new BufferedReader(new InputStreamReader(fis));
			}catch(Exception e)
			{
				
			}
			try 
			{
				String line = "";
				boolean getfirstDate = false;
				String dTime = "";
				int lineCount = 0;
				while ( (line = bufferReader.readLine()) != null)
				{
					if ( line.contains("Data : 201") )
					{
						// The date sits right after the 7-character "Data : " prefix, so a line
						// such as "Data : 2015/03/20" yields "2015/03/20", split on "/" into year,
						// month and day.
						String date = line.substring(7, 17);
						if ( !getfirstDate )
						{
							getfirstDate = true;
							dTime = date;
						
						}
						if ( GetDifferenceOfDate(Integer.parseInt((date.split("/"))[0].trim()),Integer.parseInt((date.split("/"))[1].trim()),Integer.parseInt((date.split("/"))[2].trim()),
									Integer.parseInt((dTime.split("/"))[0].trim()),Integer.parseInt((dTime.split("/"))[1].trim()),Integer.parseInt((dTime.split("/"))[2].trim())) > 89 )
						{
							break;
						}
					}
					kept += line+"\r\n";
					lineCount++;
					if ( lineCount >= (maxReadLine*2) && line.equals("") )
					{
						break; // stop at the first blank line after maxReadLine*2 lines
					}
				}

				try {
					// The kept text goes to a ".tmp" sibling first, and the original is deleted
					// only after that write has closed, then the temp file takes its name.
					File temp = new File(filepath + ".tmp");
					FileOutputStream fos = new FileOutputStream(temp);
					fos.write(kept.getBytes());
					fos.close();
					new File(filepath).delete();
					temp.renameTo(new File(filepath));
				} catch (IOException e) 
				{
				}
				
			} catch (IOException e) 
			{
				e.printStackTrace();
			}

			try 
			{
				fis.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	
	}
	
	    
	/**
	 * Counts days from the start of the earlier year for both dates and subtracts, so the sign
	 * shows which date is later. Example: 2016/1/5 against 2015/12/31 adds 365 for 2015 to 5,
	 * giving 370, minus 365, which is 5.
	 */
	public static int GetDifferenceOfDate(int nYear1, int nMonth1, int nDate1, int nYear2, int nMonth2, int nDate2) //날자차 구하는 함수 
	{
		
		Calendar cal = Calendar.getInstance();
		int nTotalDate1 = 0;
		int nTotalDate2 = 0;
		int nDiffOfYear = 0;
		int nDiffOfDay = 0;

		if( nYear1 > nYear2) 
		{
			for(int i=nYear2; i < nYear1; i++) 
			{
				// day 0 of month 12 is December 31st of year i
				cal.set(i, 12, 0);
				nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
			}
			nTotalDate1 += nDiffOfYear;
		}
		else if(nYear1 < nYear2)
		{
			for(int i=nYear1; i < nYear2; i++) 
			{
				cal.set(i, 12, 0);
				nDiffOfYear += cal.get(Calendar.DAY_OF_YEAR);
			}
			nTotalDate2 += nDiffOfYear;
		}

		// Months are 1-based at the call site but 0-based in Calendar, hence the minus one.
		cal.set(nYear1, nMonth1-1, nDate1);
		nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
		nTotalDate1 += nDiffOfDay;
		
		cal.set(nYear2, nMonth2-1, nDate2);
		nDiffOfDay = cal.get(Calendar.DAY_OF_YEAR);
		nTotalDate2 += nDiffOfDay;
		
		return nTotalDate1 - nTotalDate2;
	}
	
	/**
	 * Extracts only entries whose name contains intofolder, keeping their full entry paths under
	 * unzippath. Entries that would resolve outside unzippath are skipped. An OutOfMemoryError
	 * drops just that entry, while any other exception ends the whole extraction silently. The zip
	 * is closed in every case.
	 */
	public static void unzip(String src,String unzippath,String intofolder) 
	{
		ZipFile zipFile = null;
		try
		{
			String strEntry ;
			WeakReference<ZipFile> temp = new WeakReference<ZipFile>(new ZipFile(src));
			zipFile = temp.get();
			temp = null;
			Enumeration entries = zipFile.entries();

			while(entries.hasMoreElements())
			{
				ZipEntry zipEntry = (ZipEntry)entries.nextElement();
				strEntry = zipEntry.getName();
				
				if ( strEntry.contains(intofolder))
				{
					if( zipEntry.isDirectory() )
					{
						WeakReference<File> temp2 = new WeakReference<File>(new File(unzippath+"/"+strEntry));
						File fileDirectory = temp2.get();
						temp2 = null;
						if ( isInsideFolder(new File(unzippath+"/"), fileDirectory) )
						{
							fileDirectory.mkdirs();
						}
					}else
					{
						File baseFolder = new File(unzippath).getAbsoluteFile();
						if( !zipEntry.isDirectory() && isInsideFolder(baseFolder, new File(baseFolder+"/"+strEntry)) )
						{
							int nLength;

							try {
								InputStream is = zipFile.getInputStream(zipFile.getEntry(strEntry));
								WeakReference<byte[]> temp2 =  new WeakReference<byte[]>(new byte[4096]);
								byte[] byteBuffer = temp2.get();
								temp2 = null;
								WeakReference<File> temp3 = new WeakReference<File>(new File(unzippath));
								File outputFile = temp3.get();
								new File(outputFile.getAbsoluteFile()+"/"+strEntry).getParentFile().mkdirs();
								WeakReference<FileOutputStream> temp4 = new WeakReference<FileOutputStream>( new FileOutputStream(outputFile.getAbsoluteFile()+"/"+strEntry)); 
								FileOutputStream fos= temp4.get();
								temp4 = null;
								try
								{
									while ((nLength = is.read(byteBuffer)) > 0) 
									{
										fos.write(byteBuffer, 0, nLength);
									}
								
								    fos.flush();
								
								}finally
								{
									if ( is != null )
										is.close();
									
									if ( fos != null )
										fos.close();						
								}
							}catch(OutOfMemoryError e)
							{
								Log.d("Download","Unziper OutOfMemoryError : /"+strEntry);
							}
						}

						zipEntry = null;
					}

				}
				zipEntry = null;
				strEntry = null;

			}
			entries = null;
		} catch (Exception e) {
		}finally
		{
			if ( zipFile != null )
			{
				try
				{
					zipFile.close();
					zipFile =null;			
				}catch(Exception e)
				{
					
				}			
			}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The separator is
	 * added to the prefix so "/a/bc" does not count as inside "/a/b".
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	public static void Log(String type, String tag, String msg)
	{
	}
	
	/**
	 * An empty mainkey maps to the "kidsworld" store. Names other than the package name are
	 * lower-cased, so mixed-case keys share one store with their lower-case form. Failures are
	 * ignored.
	 */
	public static void writePreferences(String key, String value,String mainkey)
	{
		if ( mainkey == "" || mainkey.length() <= 0 )
		{
			mainkey = "kidsworld";
		}
		try
		{
			SharedPreferences pref;
			if ( mainkey.equals(NDKActivity.BSC_Activity.getPackageName()) )
			{
				pref = NDKActivity.BSC_Activity.getSharedPreferences(mainkey, Context.MODE_PRIVATE);
			}else
			{
				pref = NDKActivity.BSC_Activity.getSharedPreferences(mainkey.toLowerCase(), Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(key, value);
			edit.commit();
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Uses the same store-name rules as writePreferences and returns "" when the key is missing or
	 * the lookup throws.
	 */
	public static String getPreferences(String key, String mainkey)
	{
		SharedPreferences pref;
		if ( mainkey == "" || mainkey.length() <= 0 )
		{
			mainkey = "kidsworld";
		}
		
		String value = "";

		try
		{
			if ( mainkey.equals(NDKActivity.BSC_Activity.getPackageName()) )
			{
				pref = NDKActivity.BSC_Activity.getSharedPreferences(mainkey, Context.MODE_PRIVATE);
			}else
			{
				pref = NDKActivity.BSC_Activity.getSharedPreferences(mainkey.toLowerCase(), Context.MODE_PRIVATE);
			}
			value = pref.getString(key, "");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Adds one to the int stored under key in the "charginglist" store, starting from 0 when
	 * absent.
	 */
	public static void writeOnChargingList(String key)
	{
		try
		{
			SharedPreferences pref = NDKActivity.BSC_Activity.getSharedPreferences("charginglist",Context.MODE_PRIVATE);
			int count = pref.getInt(key, 0);
			SharedPreferences.Editor edit = pref.edit();
			count++;
			edit.putInt(key, count);
			edit.commit();
		}catch(Exception e)
		{
			
		}
	}
	
	
	
	/**
	 * Each key must itself be JSON text, since it is parsed into an object that gets a "viewcount"
	 * field. Only keys with a positive count are listed, and those counts are then reset to 0. The
	 * result is always passed to NativeMethod.invokeindexSTRING, even after an exception, in which
	 * case it may lack the "charginglist" array.
	 */
	public static void getChargingList(int invokeindex)
	{
		JSONObject returnjson = new JSONObject();
		JSONArray jsArray = new JSONArray();
		try
		{
			SharedPreferences pref = NDKActivity.BSC_Activity.getSharedPreferences("charginglist",Context.MODE_PRIVATE);
			Map<String,?> map = pref.getAll();
			Set<String> set = map.keySet();
			Iterator iter = set.iterator();
			int count = 0;
		
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				count = pref.getInt(key, 0);
				JSONObject json = new JSONObject(key);

				json.put("viewcount", count);
				
				if ( count > 0 )
				{
					jsArray.put(json);
				}

			}
			
			returnjson.put("charginglist", jsArray);
						
			SharedPreferences.Editor edit = pref.edit();
			iter = set.iterator();
			while (iter.hasNext()) 
			{
				String key = (String) iter.next();
				count = pref.getInt(key, 0);
				if ( count > 0 )
				{
					edit.putInt(key, 0);
				}
			} 
			edit.commit();	

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		NativeMethod.invokeindexSTRING(invokeindex, returnjson.toString());
	}
	
	
	public static boolean isexit = false;
	public static long DeleteTime = 0l;
	public static long Delete_Current_Time = 0l;
	public static int DeleteCount = 0;
	
	
	/**
	 * Removes children depth first so each folder is empty before its own delete.
	 */
	public static void deleteFolder(Context mcontext,File targetFolder)
	{
		if ( targetFolder != null && targetFolder.exists() )
		{
			File[] childFile = targetFolder.listFiles();
			if ( childFile != null )
			{
				int size = childFile.length;
				if ( size > 0 )
				{
					for (int i = 0; i < size; i++)
					{
						if( childFile[i].isFile() )
						{
							childFile[i].delete();
						}else
						{
							deleteFolder(mcontext,childFile[i]);
						}
					}
				}
				
			}
			targetFolder.delete();		
		}
	}

	/**
	 * Must be called before deleteFolderForTime. currenttime is compared with
	 * SystemClock.elapsedRealtime(), and time_delete is the allowed span in the same milliseconds.
	 */
	public static void setDeleteTimeAndCurrentTime(long time_delete,long currenttime)
	{
		FileWriteRead.DeleteTime = time_delete;
		FileWriteRead.Delete_Current_Time = currenttime;
		FileWriteRead.DeleteCount = 0;
	}
	
	/**
	 * Deletes only while the time since Delete_Current_Time stays within DeleteTime. With a base
	 * of 10000 and a DeleteTime of 2000, work stops once elapsedRealtime passes 12000. Any folder
	 * left non-empty survives its delete call, and DeleteCount counts only removed files.
	 */
	public static void deleteFolderForTime(Context mcontext,File targetFolder)
	{ 
		if ( targetFolder != null && targetFolder.exists() )
		{
			if ( (SystemClock.elapsedRealtime() - Delete_Current_Time)  <= DeleteTime )
			{			
				File[] childFile = targetFolder.listFiles();
				if ( childFile != null )
				{
					int size = childFile.length;
					if ( size > 0 )
					{
						for (int i = 0; i < size ; i++)
						{
							if ( (SystemClock.elapsedRealtime() - Delete_Current_Time)  <= DeleteTime )
							{
								if( childFile[i].isFile() )
								{
									childFile[i].delete();
									DeleteCount++;
								}else
								{
									deleteFolderForTime(mcontext,childFile[i]);			
								}
							}else
							{
								break;
							}
						}
					}
					
				}
				targetFolder.delete();
			}
		}
	}

	public static ArrayList<Integer> ViewPageList = null;
	/**
	 * Switches decryption in readFile and the folder name in setBMA_PATH.
	 */
	public static boolean aesstatus = false;
	public static final String USESPENONSAMSUNGDISPLAY = "usespenonsamsungdisplay";
	public static boolean Use_Spen_On_SamsungDisplay = false;
	public static final String SENDTOGALLERYFOLDERPATH = "sendtogalleryfolderpath";
	public static final String BUNDLENAME = "bundlename";
	public static String photosavefolderpath= "Kids WORLD";
}
