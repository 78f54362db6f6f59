package solvitix.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * SolviTixLogger class codes for creating the
 * .txt file and logging all logs and errors
 * by writing to the logger.txt file.
 * 
 */

public  class SolviTixLogger {

	// Instance of SolviTixLogger class
	private static SolviTixLogger INSTANCE = null;
	
	// File field
	private static File FILE = null;
	
	// Writer for the log file
	private static FileWriter FILE_WRITER = null;

	// Buffered writer wrapping the file writer
	private static BufferedWriter BUFFERED_WRITER = null;
	
	// String field indicates a file name
	private static String FILE_NAME = null;

	/**
	 * Private constructor can be called only within this class.
	 */
	private SolviTixLogger(){
		
		// Sets default file name for the Logger file
		FILE_NAME = "logger.txt";
		
	}

	/**
	 * Creating the SolviTixLogger instance if not already created,
	 * Creating the log file named in log.properties.
	 *
	 * @return INSTANCE SolviTixLogger instance
	 */
	public static synchronized SolviTixLogger getInstance(){

		// Only the first call reads log.properties and opens the file; later calls return the same
		// instance and keep the writers already open.
		if(INSTANCE == null){

			// Instantiates the Logger
			INSTANCE = new SolviTixLogger();
			// If loading fails, or log.properties or its key is missing, FILE_NAME keeps the
			// "logger.txt" set by the constructor.
			try (InputStream stream = SolviTixLogger.class.getClassLoader()
					.getResourceAsStream("log.properties")) {
			// Loads file name from Property file
			Properties properties = new Properties();
			if (stream != null) {
				properties.load(stream);
			}
			// Retrieves the value of LOG_FILE_NAME
			FILE_NAME = properties.getProperty("LOG_FILE_NAME", FILE_NAME);
			}catch(IOException e){
				e.printStackTrace();
			}

			// Creates the log file
			creatNewFile(FILE_NAME);
			
		}
		return INSTANCE;
	}

	/**
	 * Creating the new file.
	 *
	 * @param fileName indicates a file name
	 */
	public static synchronized void creatNewFile (String fileName) {
		
		// Append mode keeps earlier entries when the same file is opened again, for example after
		// a restart or after rotation.
		try{
			
			// Creates file with given file name
			FILE = new File (fileName);
			
			// Creates file writer to append to the file 
			FILE_WRITER = new FileWriter (FILE, true);
			
			// Creates buffered writer to write sequence of characters
			BUFFERED_WRITER = new BufferedWriter(FILE_WRITER);
			
		} catch (IOException e){
			// Failure is only printed. The fields then keep whatever values they had before.
			e.printStackTrace();
		}
		
	}

	/**
	 * Generates the file name on each 100 mb growth in file size.
	 * 
	 * @return fileName String modified file name
	 */
	private String generateFileName() {
		
		// Creates date format for string
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH mm ss");
		
		// Creates time stamp for the file name
		String currentDate = dateFormat.format(new Date());
		
		// Drops the last four characters (extension) and appends the time stamp
		String fileName = FILE_NAME.substring(0, (FILE_NAME.length() - 4)) +
						"_" + currentDate;
		
		// The result has no extension. With "logger.txt" it is "logger_" plus the time stamp. The
		// HH pattern is the 24-hour clock.
		return fileName;
	}
	/**
	 * Writing a message indicating a string, a line number
	 * and an object
	 * 
	 * @param message String information
	 * @param object Object debugging object
	 * @param lineNumber Integer current line
	 */
	private void write(String message,Object object,int lineNumber){
		
			// Debug and related message in one string
			String data = "Line number " + lineNumber + "\t" + message + " \t" + object + " ";
			
			// Writing in file
			write(data);

	}

	/**
	 * Writing in a text file with current date string
	 * 
	 * @param object Object information data
	 */
	private void write(Object object){

		// Gets current date for log writing
		Date date = new Date();

		// Log string
		String data = date.toString() + "\t" + object;

		// Rotation is checked before each entry, so the file is renamed once it has reached
		// 104857600 bytes (100 MB). A file can pass that size by one entry before it is rotated.
		try{
			// If no log file is open (after closeFile) or it no longer exists on disk, the entry is
			// skipped and nothing is reported.
			if (FILE != null && FILE.exists()){
				//Get the size in bytes
				double bytes  = FILE.length();
				//Convert the bytes to Megabytes (1 MB = 1048576 Bytes)
				double megabytes = (bytes / 1048576);
				//If file is of 100 Mb create new file while renaming
				if (megabytes >= 100 ){
					//Generating the new file name
					String newFileName = generateFileName();
					// Converting the new file to path
					Path newFilePath = new File (newFileName).toPath();
					// Converting the old file to path
					Path oldFilePath = FILE.toPath();
					// Closes old file
					closeFile();
					// Renames the old file with current date time stamp
					Files.move(oldFilePath,newFilePath,StandardCopyOption.REPLACE_EXISTING);
					// Creates new file with the original file name
					creatNewFile (FILE_NAME);
				}
				// Skips the entry when no writer is open, as after a creatNewFile that failed
				if (FILE_WRITER == null) {
					return;
				}
				// Flushes the file writer
				FILE_WRITER.flush();
				// Writes data in the file
				BUFFERED_WRITER.write(data);
				// Writes data in next line
				BUFFERED_WRITER.newLine();
				// Flushes buffer containing the data to write
				BUFFERED_WRITER.flush();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Adds info tag in string 
	 *
	 * @param message String the debug message
	 * @param debugObj Object the string to be debugged
	 * @param lineNumber Integer the number of current line
	 */
	public synchronized void info(String message,Object debugObj,int lineNumber){
		// The tag goes in front of the message. The line number is placed before both, as in "Line
		// number 12\tINFO : text \tobject ".
		write("INFO : " + message, debugObj, lineNumber);
	}

	/**
	 * Adds info tag in string 
	 *
	 * @param debugObj Object the string to be debugged
	 */
	public synchronized void info(Object debugObj){
		// With no line number, the tag follows the date directly, as in "<date>\tINFO : text".
		write("INFO : " + debugObj);
	}

	/**
	 * Adds error tag in string 
	 *
	 * @param message String the debug message
	 * @param debugObj Object the string to be debugged
	 * @param lineNumber Integer the number of current line
	 */
	public synchronized void error(String message,Object debugObj,int lineNumber){
		write("ERROR : " + message, debugObj, lineNumber);
	}

	/**
	 * Adds error tag in string 
	 *
	 * @param debugObj Object the string to be debugged
	 */
	public synchronized void error(Object debugObj){
		write("ERROR : " + debugObj);
	}

	/**
	 * Adds debug tag in string 
	 *
	 * @param message String the debug message
	 * @param debugObj Object the string to be debugged
	 * @param lineNumber Integer the number of current line
	 */
	public synchronized void debug(String message,Object debugObj,int lineNumber){
		write("DEBUG : " + message, debugObj, lineNumber);
	}

	/**
	 * Adds debug tag in string 
	 *
	 * @param debugObj Object the string to be debugged
	 */
	public synchronized void debug(Object debugObj){
		write("DEBUG : " + debugObj);
	}
	
	/**
	 * Closes an open file
	 */
	public synchronized void closeFile(){
		//Closing all file properties
		try {
			// After this runs, the fields are null. Writing again needs creatNewFile to reopen the
			// file, which write does after renaming.
			FILE = null;
			// Each writer is set to null only after its own close succeeds. If a close throws, the
			// handle stays set and the exception is only printed.
			if (FILE_WRITER != null) {
				FILE_WRITER.close();
				FILE_WRITER = null;
			}
			if (BUFFERED_WRITER != null) {
				BUFFERED_WRITER.close();
				BUFFERED_WRITER = null;
			}
		}catch(IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Entry point; does nothing.
	 *
	 * @param args Array of strings
	 */
	public static void main(String[] args) {
	}
}
