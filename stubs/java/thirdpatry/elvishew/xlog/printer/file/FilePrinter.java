// Stand-in for the project's modified logging library: appends each message as a line to a
// file in a folder, and removes the folder's old log files when it starts a file.
package thirdpatry.elvishew.xlog.printer.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import thirdpatry.elvishew.xlog.flattener.ClassicFlattener;
import thirdpatry.elvishew.xlog.printer.Printer;
import thirdpatry.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import thirdpatry.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

public class FilePrinter implements Printer {

    private final Builder builder;
    private File currentFile;

    private FilePrinter(Builder builder) {
        this.builder = builder;
    }

    @Override
    public synchronized void println(int logLevel, String tag, String msg) {
        long now = System.currentTimeMillis();
        File dir = new File(builder.folderPath);
        File file = new File(dir, builder.fileNameGenerator.generateFileName(logLevel, now));
        if (!file.equals(currentFile)) {
            currentFile = file;
            dir.mkdirs();
            cleanOldFiles(dir, file);
        }
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(builder.flattener.flatten(now, logLevel, tag, msg) + "\n");
        } catch (IOException e) {
            // a log line that can't be written is dropped; the caller goes on
        }
    }

    private void cleanOldFiles(File dir, File keep) {
        File[] files = dir.listFiles();
        if (files == null || builder.cleanStrategy == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && !f.equals(keep) && builder.cleanStrategy.shouldClean(f)) {
                f.delete();
            }
        }
    }

    public static class Builder {
        private final String folderPath;
        private ChangelessFileNameGenerator fileNameGenerator;
        private ClassicFlattener flattener;
        private FileLastModifiedCleanStrategy cleanStrategy;

        public Builder(String folderPath) {
            this.folderPath = folderPath;
        }

        public Builder fileNameGenerator(ChangelessFileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder flattener(ClassicFlattener flattener) {
            this.flattener = flattener;
            return this;
        }

        public Builder cleanStrategy(FileLastModifiedCleanStrategy cleanStrategy) {
            this.cleanStrategy = cleanStrategy;
            return this;
        }

        public FilePrinter build() {
            return new FilePrinter(this);
        }
    }
}
