import solvitix.logger.SolviTixLogger;

/**
 * Writes entries of both forms at the three levels to the file named in log.properties.
 * Run after the build: java -cp target/classes example/LoggerExample.java
 */
public class LoggerExample {

	public static void main(String[] args) {
		SolviTixLogger logger = SolviTixLogger.getInstance();
		logger.info("Application started");
		logger.error(new IllegalStateException("Disk is full"));
		logger.debug("Cache size 42");
		// The third argument is printed as "Line number 15" before the level tag, and the object
		// goes after the message.
		logger.info("Loaded user", "alice", 12);
		logger.error("Failed to save", "order 7", 30);
		logger.debug("Current value", 3.5, 45);
		logger.closeFile();
	}
}
