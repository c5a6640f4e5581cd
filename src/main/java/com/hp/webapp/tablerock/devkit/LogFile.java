package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * This class is used to log interesting information to a file
 */
public class LogFile 
{
	/**
	 * The limit is in bytes and can be changed with setMaxSize.
	 */
	protected static long m_maxSize = 1000000; // around 1MB

	// Add a message to the log file
	public synchronized static void msg(String a_msg)
	{
		String szTemp = "";
		String logfile ="ErrorLog.txt";
		String logfilebackup = "ErrorLogStore.txt";
		String newline = "\n";
		FileOutputStream stream = null;
		
		a_msg = a_msg + newline;
		
		try 
		{
			Date now = new Date();
			szTemp = now.toString() + " ";

			File file = new File(logfile);

			// The file is opened in append mode relative to the working directory. Text uses the
			// platform default charset.
			stream = new FileOutputStream(logfile, true);
			stream.write(szTemp.getBytes());
			stream.write(a_msg.getBytes());
			stream.close();
		
			// Size is checked after writing, so the file can exceed the limit by one message
			// before it is rotated.
			if (file.length() >= m_maxSize)
			{
				// Log file is too large, so move it
				// to the backup and start afresh
				File filebu = new File(logfilebackup);
				// If renaming fails, for example because the backup already exists, the old backup
				// is deleted and the rename retried. Only one backup is ever kept.
				if (!file.renameTo(filebu))
				{
					filebu.delete();
					file.renameTo(filebu);
				}
			}

		} 
		catch (Exception e) 
		{
			System.out.println("LogFile error: " + e.toString());
		} 
	}

	// Set the maximum size (in bytes) before the logfile is backed up
	public static void setMaxSize(long newSize)
	{
		m_maxSize = newSize;
	}

}
