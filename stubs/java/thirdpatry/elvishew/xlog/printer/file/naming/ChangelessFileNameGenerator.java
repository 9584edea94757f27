// Stand-in for the project's modified logging library: one fixed log file name.
package thirdpatry.elvishew.xlog.printer.file.naming;

public class ChangelessFileNameGenerator {

    private final String fileName;

    public ChangelessFileNameGenerator(String fileName) {
        this.fileName = fileName;
    }

    public String generateFileName(int logLevel, long timestamp) {
        return fileName;
    }
}
