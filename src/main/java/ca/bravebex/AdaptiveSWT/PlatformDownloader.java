/*
 * Picks a download URL from the JVM's os.name and os.arch, then streams that URL into a file. The
 * count of bytes written is kept in a volatile field so another thread can poll it while
 * StartDownload runs. Windows and Linux are matched only for x86 or amd64 variants. Any Mac
 * architecture gets a URL, and every other combination leaves the URL null.
 */
package ca.bravebex.AdaptiveSWT;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the correct SWT based on the operating system / architecture
 *
 */
public class PlatformDownloader
{
	/**
	 * Running total across every chunk written; it is never reset, so a second StartDownload call
	 * adds to the earlier total.
	 */
	private volatile int _totalCount = 0;
	private URL _url = null;
	
	public PlatformDownloader()
	{
		try
		{
			String strOS = System.getProperty("os.name").toLowerCase();
			String strArch = System.getProperty("os.arch").toLowerCase();
				
			//Windows 386/x86/i686 vs amd64/x86_64
			if(strOS.contains("windows"))
			{
				// The architecture strings are compared exactly after lowercasing, so "i586" on
				// Windows would match neither branch and leave _url null.
				if(strArch.equals("x86")||strArch.equals("i386")||strArch.equals("i686"))
					_url = new URL("http://downloads.example/swt/swt.php?os=Windows&arch=x86");
				else if(strArch.equals("amd64") || strArch.equals("x86_64"))
					_url = new URL("http://downloads.example/swt/swt.php?os=Windows&arch=amd64");
			}
			//Linux 386/x86/i686 vs amd64/x86_64
			else if(strOS.contains("linux"))
			{
				if(strArch.equals("x86")||strArch.equals("i386")||strArch.equals("i686"))
					_url = new URL("http://downloads.example/swt/swt.php?os=Linux&arch=x86");
				else if(strArch.equals("amd64") || strArch.equals("x86_64"))
					_url = new URL("http://downloads.example/swt/swt.php?os=Linux&arch=amd64");
			}
			//Mac: Cocoa for x86/amd64, Carbon for any other architecture
			else if(strOS.contains("mac"))
			{
				if(strArch.equals("x86")||strArch.equals("i386")||strArch.equals("i686"))
					_url = new URL("http://downloads.example/swt/swt.php?os=Mac&arch=cocoax86");
				else if(strArch.equals("amd64") || strArch.equals("x86_64"))
					_url = new URL("http://downloads.example/swt/swt.php?os=Mac&arch=cocoaamd64");
				else
					_url = new URL("http://downloads.example/swt/swt.php?os=Mac&arch=carbon");
			}
		}
		catch(SecurityException ex)
		{
			System.out.println("Not enough permissions to get system information!");
			System.exit(1);
		}
		catch (MalformedURLException e){e.printStackTrace();System.exit(1);}
	}
	
	/**
	 * Returns false when no URL was chosen or any I/O fails during opening, reading or writing,
	 * and true once the stream reaches its end.
	 */
	public boolean StartDownload(String savepath)
	{
		if(_url == null) {return false;}//No download for this operating system / architecture
		try(BufferedInputStream bufferedInput = new BufferedInputStream(_url.openStream(),1024);
			FileOutputStream fos = new FileOutputStream(savepath);
			BufferedOutputStream bufferedOutput = new BufferedOutputStream(fos,1024))
		{
			byte[] buffer = new byte[1024];
			int newDataCount = 0;
			int lastCount = 0; //Display a new period every 100,000 bytes

			System.out.print("Downloading");
			while ((newDataCount = bufferedInput.read(buffer,0,1024)) > 0 )
			{
				bufferedOutput.write(buffer, 0, newDataCount);
				// The check runs before this chunk is added, so each dot prints on the pass after
				// the total has gone more than 100,000 bytes past the last dot's total.
				if(_totalCount - lastCount > 100000)
				{
					System.out.print(".");
					lastCount = _totalCount;
				}
				_totalCount += newDataCount;
			}
			bufferedOutput.close();
			bufferedInput.close();
			System.out.println();
			System.out.println("Finished Downloading");

		}
		catch (IOException e){return false;}
		return true;
	}
	
	/**
	 * Called from the Swing updater thread while StartDownload is still writing on another thread.
	 */
	public synchronized int getDownloadedBytesCount(){return _totalCount;}
}
