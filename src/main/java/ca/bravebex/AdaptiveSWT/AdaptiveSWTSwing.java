/*
 * Swing front end that downloads the library only when the target file is missing or -force is
 * given, and shows a small window with the byte count while it runs. beginDownload builds the
 * downloader, two worker threads and the window on the event thread. start then polls from the
 * calling thread until a worker dies and disposes the window. The download thread and the label
 * updater share the PlatformDownloader, whose counter the updater reads every half second.
 */
package ca.bravebex.AdaptiveSWT;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class AdaptiveSWTSwing
{
	/**
	 * These fields are set on the event thread inside beginDownload and read by start and the
	 * updater thread, so they stay null until that queued task has run.
	 */
	Thread _trDownloader = null;
	Thread _trGUIUpdater = null;
	JLabel _lblDownloaded = null;
	JFrame _frame = null;
	
	/**
	 * Only queues the setup work on the event thread and returns at once; start relies on the
	 * fields becoming non-null later.
	 */
	private void beginDownload(final String savepath)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				final PlatformDownloader platformDownloader = new PlatformDownloader();
					
				//Make an new JLabel to update on the GUI with current downloaded byte value
				_lblDownloaded = new JLabel(" ");
				_lblDownloaded.setHorizontalAlignment(JLabel.CENTER);
				_lblDownloaded.setFont(new Font(Font.SANS_SERIF,Font.BOLD,14));

				//Make a new thread to do the downloading
				_trDownloader = new Thread(new Runnable(){public void run(){try{if(!platformDownloader.StartDownload(savepath)){System.out.println("Could not download file to output location!");System.exit(1);}}catch(Exception ex){ex.printStackTrace();System.exit(1);}}});
				// The download thread calls System.exit(1) when StartDownload returns false or
				// throws, so a failed download ends the program here rather than through start.
				_trDownloader.start();
					
				//Make a new thread to check the download progress
				_trGUIUpdater = new Thread(new Runnable()
				{
					public void run()
					{
						boolean stillRunning = true;
						while(stillRunning)
						{
							synchronized(_trDownloader)
							{
								//Check if the downloading thread is still running
								stillRunning = _trDownloader.isAlive();
								
								// stillRunning is read before the count, so after the download
								// thread ends the loop runs one more pass and posts the final
								// total.
								final String strLabel;
								int precision = 100;//Resolution of decimals in labels
								int downloadCount = platformDownloader.getDownloadedBytesCount();
								
								//Format the string label displayed
								if(downloadCount < 1024)
								{
									strLabel = downloadCount + "B";
								}
								else if(downloadCount < 1048576) //Display in KiB
								{
									// Truncates to two decimals: 1,000,000 bytes gives 976.5625,
									// times 100 is 97656.25, floored to 97656, divided by 100 is
									// 976.56KiB.
									strLabel = Math.floor(((double)downloadCount / 1024)*precision)/precision+"KiB";
								}
								else if(downloadCount < 1073741824) //Display in MiB
								{
									strLabel = Math.floor(((double)downloadCount / 1048576)*precision)/precision+"MiB";
								}
								else
								{
									// At 1 GiB or more the raw byte count is shown with no unit.
									strLabel = downloadCount+"";
								}
								synchronized(_lblDownloaded)
								{
									// The text is posted to the event thread instead of set here,
									// because this runs on the updater thread.
									EventQueue.invokeLater(new Runnable(){public void run(){_lblDownloaded.setText(strLabel);}});
								}
							}
							//Refresh once every .5 seconds
							try{Thread.sleep(500);}catch (InterruptedException e){e.printStackTrace();System.exit(1);}
						}
					}
				});
				_trGUIUpdater.start();
				
				//Make a new JFrame so the user sees the server download progress
				_frame = new JFrame("Updating...");
				_frame.setResizable(false);
				_frame.setLocationRelativeTo(null);
					
				_frame.setLayout(new BorderLayout());
				JProgressBar progressBar = new JProgressBar();
				progressBar.setIndeterminate(true);
				
				JLabel lblTopLabel = new JLabel("Updating local SWT...");
				lblTopLabel.setHorizontalAlignment(JLabel.CENTER);
				lblTopLabel.setFont(new Font(Font.SANS_SERIF,Font.BOLD,16));
				
				_frame.add(lblTopLabel,BorderLayout.NORTH);
				_frame.add(_lblDownloaded,BorderLayout.CENTER);
				_frame.add(progressBar,BorderLayout.SOUTH);
				
				_frame.pack();
				
				_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				_frame.addWindowListener(new WindowAdapter()
				{
					// Closing the window ends the whole program with status 1, which also stops
					// the download in progress.
					public void windowClosing(WindowEvent e){System.exit(1);}
				});
				_frame.setVisible(true);
			}
		});
	}
	
	/**
	 * Blocks the caller, polling every 100 ms until either worker thread has ended, then disposes
	 * the window on the event thread.
	 */
	public void start(String savepath)
	{
		beginDownload(savepath);
		boolean stillAlive = true;
		while(stillAlive)
		{
			try{Thread.sleep(100);}catch (InterruptedException e){e.printStackTrace();System.exit(1);}
			
			// The threads do not exist until the queued setup has run on the event thread, so
			// until then the loop just keeps waiting.
			if(_trDownloader != null && _trGUIUpdater != null)
			{
				synchronized(_trDownloader)
				{
					synchronized(_trGUIUpdater){stillAlive = _trDownloader.isAlive() && _trGUIUpdater.isAlive();}
				}
			}
		}
		// This is normally reached after the download thread ends, because the updater's loop
		// stops only after it sees the download thread dead.
		EventQueue.invokeLater(new Runnable(){public void run(){_frame.dispose();}});
	}
	
	public static void main(String[] a_sArgs)
	{
		boolean force = false;
		File filePath = null;
		
		//Check Arguments
		if(a_sArgs.length == 0 || a_sArgs.length > 2) 
		{
			System.out.println("Wrong number of arguments: "+a_sArgs.length);
			System.exit(1);
		}
		if(a_sArgs.length == 2)
		{
			if(a_sArgs[0].equalsIgnoreCase("-force"))
			{
				force = true;
				System.out.println("force is set");
				filePath = new File(a_sArgs[1]);
			}
			else if(a_sArgs[1].equalsIgnoreCase("-force"))
			{
				force = true;
				System.out.println("Force Update is set");
				filePath = new File(a_sArgs[0]);
			}
			else
			{
				System.out.println("Bad arguments! Must either be \"-force [file path]\" or \"[file path] -force\"");
				System.exit(1);
			}
		}
		else
		{
			filePath = new File(a_sArgs[0]);
		}
		
		// An existing file is kept unless -force was given; in that case nothing is downloaded and
		// the program exits with status 0.
		if(!filePath.exists() || force)
		{
			AdaptiveSWTSwing swingUI = new AdaptiveSWTSwing();
			swingUI.start(filePath.getPath());
		}
		
		System.exit(0);
	}
}
