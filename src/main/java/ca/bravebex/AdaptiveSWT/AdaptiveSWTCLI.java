/*
 * Command-line entry point that downloads the platform's library with PlatformDownloader, to the
 * path given after -o. Unrecognised arguments are skipped; "?" prints help and exits with status
 * 0; no arguments or a dangling -o print help and exit with status 1. A failed download exits with
 * status 1, success with 0.
 */
package ca.bravebex.AdaptiveSWT;

public class AdaptiveSWTCLI
{
	public static void main(String[] a_sArgs)
	{
		//Check Arguments
		if(a_sArgs.length == 0) {error();}
		// Stays empty when no -o flag is given, and that empty string is then passed to
		// StartDownload as the save path.
		String filePath = "";
		for(int i = 0; i < a_sArgs.length; i++)
		{
			if(a_sArgs[i].equals("-o"))
			{
				// -o as the last argument has no value after it, so this is treated as bad
				// arguments.
				if(i+1 == a_sArgs.length) {error();}
				filePath = a_sArgs[i+1];
				i++;//Skip over the next value as we've grabbed it
			}
			else if(a_sArgs[i].equals("?"))
			{
				printHelp();
				System.exit(0);
			}
		}
		
		//Initialize a PlatformDownloader object
		PlatformDownloader platformDownloader = new PlatformDownloader();
		
		if(!platformDownloader.StartDownload(filePath))
		{
			System.out.println("Could not download file to output location!");
			System.exit(1);
		}
		
		System.exit(0);
		
	}
	
	private static void error(){System.out.println("Bad Arguments");printHelp();System.exit(1);};
	
	private static void printHelp()
	{
		System.out.println("-------------------------------------------");
		System.out.println("-o [output location]");
		System.out.println("Saves the downloaded library in the output location specified after the flag");
		System.out.println();
		System.out.println("?");
		System.out.println("Displays help");
		System.out.println();
	}
}
