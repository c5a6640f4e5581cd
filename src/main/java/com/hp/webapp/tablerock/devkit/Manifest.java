package com.hp.webapp.tablerock.devkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is used to keep track of anything that has a specific value 
 * in a file.  This means any file, any value.
 */
public class Manifest
{
	public static class ManifestElement
	{
		public String m_sKey = null;
		public String m_sValue = null;
		
		ManifestElement(String key, String val)
		{
			m_sKey = key;
			m_sValue = val;
		}
	}
	
	/** File Handle of the Manifest File */
	private static File m_File;
	
	/**
	*	Constructor
	*	<BR><Strong> Performs actual search for Manifest.
	*/
	public Manifest (String manifestFilespec, String relPath1, String relPath2)
	{
		// m_File is static, so each new Manifest changes the file that every static getter reads.
		m_File = verifyFile(manifestFilespec, relPath1, relPath2);
	}
	
	/**
	*	Find the manifest acording to the file path
	*/
	private File verifyFile(String Filespec, String relPath1, String relPath2)
	{
		File retFile = null;
		
		// Look for the given value
		retFile = new File("defaults", Filespec);
		// Search order: "defaults/" under the working directory first, then under relPath1, then
		// under relPath2.
		if (retFile.exists())
		{
			return retFile;
		}
		
		File tempFile1;
		File tempFile2;
		if (! (new File(Filespec)).isAbsolute()) 
		{
			
			// Look for the given value relative to the first path
			tempFile1 = new File(relPath1+"defaults/", Filespec);
			// relPath1 and relPath2 are joined by plain concatenation, so they must end with a
			// separator. For example, "app/" gives "app/defaults/".
			if (tempFile1.exists())
			{
				return tempFile1;
			}
			
			// Look for the given value relative to the second path
			tempFile2 = new File(relPath2+"defaults/", Filespec);
			if (tempFile2.exists())
			{
				return tempFile2;
			}
		}
		System.out.println("File: "+Filespec+", does not exist locally.");
		// When no candidate exists the first one is kept, so the getters' reads fail with an
		// IOException and report the file as not found.
		return retFile;
	}

	/**
	*	Get a String from the Manifest file.
	*/

	public static String getString(String a_sKey)
	{	
		try
		{
			BufferedReader readerStream = new BufferedReader(new FileReader(m_File));
			String inLine;
			while ((inLine = readerStream.readLine())!=null)
			{
				// Lines starting with ";" are comments.
				if (inLine.startsWith(";") == false)
				{
					// The key is matched trimmed and case-insensitively. Since the tokenizer
					// splits on "=", "k=a=b" yields "a".
					StringTokenizer strtok = new StringTokenizer(inLine, "=");
					if (strtok.hasMoreElements()
							&& strtok.nextToken().trim().toUpperCase().equals(a_sKey.toUpperCase()))
					{
						String ret = "";
						try
						{
							// A line such as "k=" or a bare "k" has no second token, so the result
							// is "".
							ret = strtok.nextToken().trim();
						}
						catch (NoSuchElementException nsee)
						{
							// No value given for the key
						}
						readerStream.close();
						return ret;
					}
				}
			}
			// A key that is not found, or a manifest that can't be read, yields "" rather than null.
			readerStream.close();
			return "";
		}
		catch (IOException b)
		{
			return "";
		}
	}
	

	/**
	*	Get an Integer Value from the Manifest File.
	*/
	public static int getInt(String a_sKey)throws Exception
	{
		// -1 stands for "not found", so a negative value in the file can't be told apart from a
		// missing key.
		int key = -1;
		
		try
		{
			BufferedReader readerStream = new BufferedReader(new FileReader(m_File));
			String inLine;
			while((inLine = readerStream.readLine())!=null)
			{
				if(inLine.startsWith(";") == false)
				{
					StringTokenizer strtok = new StringTokenizer(inLine, "=");
					if(strtok.hasMoreElements()
							&& strtok.nextToken().trim().toUpperCase().equals(a_sKey.toUpperCase()))
					{
						readerStream.close();
						try
						{
							key = Integer.parseInt(strtok.nextToken().trim());
						}
						catch(NoSuchElementException nsee)
						{
							System.out.println("GetInt - Exit forced while trying to get values.");
						}
						break;
					}
				}
			}
			readerStream.close();
		}
		catch(IOException c)
		{
			System.out.println("GetInt - File cannot be found.");
		}
		if(key < 0)
			System.out.println("GetInt - Could not find value for key: "+a_sKey);
		return key;
	}
	/**
	*	Get a Float from the Manifest file.
	*/
	public static float getFloat(String a_sKey)throws Exception
	{
		// As with getInt, -1 marks a missing key, and a non-numeric value throws.
		float key = -1;
		try
		{
			BufferedReader readerStream = new BufferedReader(new FileReader(m_File));
			String inLine;
			while((inLine = readerStream.readLine())!=null)
			{
				if(inLine.startsWith(";") == false)
				{
					StringTokenizer strtok = new StringTokenizer(inLine, "=");
					if(strtok.hasMoreElements()
							&& strtok.nextToken().trim().toUpperCase().equals(a_sKey.toUpperCase()))
					{
						readerStream.close();
						try
						{
							key = Float.parseFloat(strtok.nextToken().trim());
						}
						catch(NoSuchElementException nsee)
						{
							System.out.println("GetFloat - Exit forced while trying to get values.");
						}
						break;
					}
				}
			}
			readerStream.close();
		}
		catch(IOException c)
		{
			System.out.println("GetFloat - File cannot be found.");
		}
		if(key < 0)
			System.out.println("GetFloat - Could not find value for key: "+a_sKey);
		return key;
	}



	/**
	*	Get an Entire Section From the Manifest.
	*	Entries are keyed by their position within the section.
	*/
	public static Hashtable getSection(String a_sKey)throws Exception
	{
		Hashtable SHash = null;
		String lastLine = "";
		String thisLine = null;
		try
		{
			BufferedReader readerStream = new BufferedReader(new FileReader(m_File));
			String inLine;
			inLine = readerStream.readLine();
			while(inLine != null)
			{
				if(inLine.startsWith(";") == false)
				{
					// Only the key is upper-cased, so the header must be upper-case in the file.
					// It must also match after the first character. For example, key "net" matches
					// "[NET]" at index 1.
					if(inLine.indexOf(a_sKey.toUpperCase())>0)
					{
						SHash = new Hashtable();
						int index = 0;
						// The section ends at a blank line, a line containing "[", or end of file.
						while(lastLine!=null)
						{
							lastLine = readerStream.readLine();
							thisLine=lastLine;
							if(thisLine != null)
							{
								if(thisLine.indexOf("[")<0)
								{
									if( thisLine.trim().length()>0)
									{
										if(thisLine.startsWith(";") == false)
										{
											StringTokenizer strtok = new StringTokenizer(thisLine, "=");
											if(strtok.hasMoreElements())
											{
												String key = strtok.nextToken().trim();
												try
												{
													String value = strtok.nextToken().trim();
													ManifestElement mElement = new ManifestElement(key, value);
													// Entries are keyed 0, 1, 2 … in file order, not by
													// their names.
													SHash.put(new Integer(index), mElement);
													index++;
												}
												catch(NoSuchElementException nsee)
												{
													System.out.println("GetSection - Exit forced while trying to get values.");
												}
											}											
										}
									}
									else
									{
										// A blank line ends the section
										break;
									}
								}
								else
								{
									break;
								}	
							}
						}
					}
					else
					{
						inLine = readerStream.readLine();
						continue;
					}
				}
				else
				{
					inLine = readerStream.readLine();
					continue;
				}
				// Scanning resumes at the line that ended the section. A later header containing
				// the key starts a new table, so the last match wins.
				inLine = lastLine;
			}
			readerStream.close();
		}
		catch(IOException c)
		{		
			System.out.println("GetSection - File cannot be found.");
		}		
		if(SHash==null)
				System.out.println("GetSection - Could not find section for key: "+a_sKey);
		// null means no section header matched.
		return SHash;
	}	
}
