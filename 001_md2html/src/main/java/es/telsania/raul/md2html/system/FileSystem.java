package es.telsania.raul.md2html.system;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles file operations
 */
public class FileSystem {
    
    /**
     * Ensures the output directory exists and creates a FileWriter for the specified output file
     */
    public static FileWriter createFileWriter(String filePath) throws IOException {
        var outputFile = new File(filePath);
        var parentDir = outputFile.getParentFile();
        // parentDir is null for a bare name such as "out.html". If mkdirs fails, the FileWriter
        // below throws instead.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // An existing file at this path is truncated.
        return new FileWriter(filePath);
    }

    
    /**
     * Finds all files in a folder and its subfolders
     * @param inputFolder The folder to search in
     * @return List containing the relative paths (relative to folder) of all files found
     * @throws IOException if the input folder does not exist or is not a directory
     */
    public static List<String> getFilesInFolder(String inputFolder) throws IOException {
        // Canonical so that it matches the canonical child paths passed to relativize.
        var base = new File(inputFolder).getCanonicalFile();
        if (base.exists() && base.isDirectory()) {
            var fileNames = new ArrayList<String>();
            collectFiles(base, base, fileNames);
            return fileNames;
        }
        // Also thrown when the path names a regular file.
        throw new IOException("The specified folder does not exist or is not a directory: " + inputFolder);
    }

    /**
     * Collects all files in a directory and its subdirectories
     * @param base The base directory to collect files from
     * @param current The current directory to collect files from
     * @param fileNames The list to add the collected files to
     */
    private static void collectFiles(File base, File current, List<String> fileNames) throws IOException {
        // Only files are listed, so an empty subfolder adds nothing.
        for (File file : current.listFiles()) {
            if (file.isDirectory()) {
                collectFiles(base, file, fileNames);
            }
            else {
                // With base /in and file /in/a/b.md the result is "a/b.md".
                Path relativePath = base.toPath().relativize(file.getCanonicalFile().toPath());
                // Separators are normalised to '/' so results look the same on Windows.
                fileNames.add(relativePath.toString().replace('\\', '/'));
            }
        }
    }
}
