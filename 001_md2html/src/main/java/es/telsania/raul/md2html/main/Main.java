package es.telsania.raul.md2html.main;

import es.telsania.raul.md2html.html.SiteGenerator;
import es.telsania.raul.md2html.model.Chapter;
import es.telsania.raul.md2html.model.ParsedFile;
import es.telsania.raul.md2html.parser.ModelBuilder;
import es.telsania.raul.md2html.system.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Main class for md2html application.
 * Entry point to that processes command line arguments,
 * parses files, generates HTML output, and prints reports.
 */
public class Main {

    private static final String VERSION = "1.4.0";

    /**
     * Main method. Only purpose is to parse the command line arguments, call 
     * 'execute' method, and set the appropriate exit status code.
     *
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        Optional<UserInterface.CommandLine> commandLine = UserInterface.parseCommandLine(args);
        // If parsing the command line fails, help has already been printed and execute never runs,
        // so the exit status is 1.
        int statusCode = commandLine.map(Main::execute).orElse(1);
        // Credits are printed on every path, including help, aborts and failures, before the JVM
        // exits.
        UserInterface.printCredits(VERSION);
        System.exit(statusCode);
    }

    /**
     * Main method to execute the application.
     *
     * @param commandLineArgs Command line arguments.
     * @return Returns 0 if OK, 1 if KO
     */
    private static int execute(UserInterface.CommandLine commandLineArgs) {
        try {
            // Get list of files in input folder and subfolders
            List<String> allFiles = FileSystem.getFilesInFolder(commandLineArgs.inputFolder());

            // Filter files depending of suported extension
            Map<Boolean, List<String>> filesByType = allFiles.stream().collect(Collectors.partitioningBy(
                    fileName -> fileName.endsWith(".md") || fileName.endsWith(".txt")));
            // partitioningBy always creates both the true and false keys, so neither get returns
            // null even when a side is empty. The extension match is case-sensitive, so "x.MD" is
            // ignored.
            List<String> filesToParse = filesByType.get(true);
            List<String> filesToIgnore = filesByType.get(false);

            // Parse the filtered files and generate list of parsed files
            List<ParsedFile> parsedFiles = filesToParse.stream()
                    .map(fileName -> parseFile(commandLineArgs.inputFolder(), fileName))
                    .toList();

            // Print parsing report
            printReport(filesToIgnore, parsedFiles);

            // Handle -n flag
            if (commandLineArgs.autoNo()) {
                // -n is checked before -y, so if both flags are given, generation is aborted
                // without a prompt.
                System.out.printf("Aborting HTML generation due to '-%s' flag.", UserInterface.AUTO_NO);
                // The parsing report has already been printed; refusing generation still counts as
                // a failed run.
                return 1;
            }
            // Ask user if wants to continue or abort (unless -y flag)
            boolean generateHtml = commandLineArgs.autoYes() || UserInterface.askUser(
                    "Ready to generate the HTML",
                    "HTML generation started...",
                    "Aborted by user.");
            // A user refusal also ends with status 1.
            if (!generateHtml) {
                return 1;
            }

            // Confirm output folder
            if (!confirmOutputFolder(commandLineArgs)) {
                // The output folder is only checked or created after generation is confirmed, so
                // aborting earlier leaves the file system untouched.
                return 1;
            }

            // Generate HTML site
            SiteGenerator.generateSite(parsedFiles, commandLineArgs.outputFolder());

            // Finish generation and show results
            System.out.printf("... %d HTML files generated in folder '%s'%n",
                    parsedFiles.stream().filter((file) -> file.chapterOpt().isPresent()).count(),
                    commandLineArgs.outputFolder());

            // Files with errors but with a chapter are generated and counted too; only files
            // without a chapter are skipped.
            return 0;

        } catch (IOException e) {
            // IOExceptions from listing files, creating the folder or generating the site all end
            // here with status 1.
            e.printStackTrace();
            System.err.println("Error: " + e.getMessage());
            return 1;
        }
    }

    /**
     * Parses an input file and returns the parsed chapter or a list of errors.
     *
     * @param inputFolder Input folder.
     * @param fileName    Name of the file to parse.
     * @return A ParsedFile object containing the parsed chapter or errors.
     */
    private static ParsedFile parseFile(String inputFolder, String fileName) {
        ErrorList errors = new ErrorList();
        // fileName is relative to inputFolder and is joined with the platform separator.
        String filePath = inputFolder + File.separator + fileName;
        Optional<Chapter> chapterOpt = ModelBuilder.createModel(filePath, errors);
        // Each file has its own ErrorList so the report can group errors per file; ParsedFile
        // keeps the relative name, not filePath.
        return new ParsedFile(fileName, chapterOpt, errors);
    }

    /**
     * Outputs a warning if the output folder exists already and handles the -m
     * flag.
     * 
     * @param args Command-line arguments contained in a CommandLine object.
     * @return True if it can continue. False if it should not continue.
     * @throws IOException If the output folder can't be created.
     */
    private static boolean confirmOutputFolder(UserInterface.CommandLine args) throws IOException {
        // Check if output folder exists. If not, create it.
        File folder = new File(args.outputFolder());
        // A folder created here is empty, so it never needs the mixed-output prompt.
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                return true;
            } else {
                // Thrown to execute, which turns it into exit status 1.
                throw new IOException("Failed to create output folder: " + args.outputFolder());
            }
        }

        // If output folder exists and the -m flag is not present, warn the user that
        // the output folder won't be empty after HTML generation.
        String[] contents = folder.list();
        // File.list returns null if the path is not a directory or cannot be read; that case falls
        // through as if the folder were empty. With -m the prompt is skipped.
        if (contents != null && contents.length > 0 && !args.mixOutput()) {
            return UserInterface.askUserWithTip("Warning: Output folder is not empty. Generated files will be mixed with existing files.", UserInterface.MIX_OUTPUT);
        }

        return true;
    }

    /**
     * Prints a detailed report of the parsed files. This includes:
     * - Files that can be generated without errors
     * - Files that can be generated with errors
     * - Files that cannot be generated due to parsing issues
     * Then it calls printSummary to provide a summary of the parsing results.
     * 
     * @param filesToIgnore List of non-markdown/txt files that will be ignored.
     * @param parsedFiles   List of parsed files with their status.
     */
    private static void printReport(List<String> filesToIgnore, List<ParsedFile> parsedFiles) {
        // Print files that can be generated without errors
        printFilesStatus("==================================\n" +
                "Files to be generated without errors...\n",
                parsedFiles.stream().filter((file) -> file.errors().isErrorFree()));

        // Print files that can be generated with errors
        printFilesStatus("==================================\n" +
                "Files to be generated with errors...\n",
                parsedFiles.stream().filter((file) -> file.chapterOpt().isPresent() && file.errors().hasErrors()));

        // Print files that cannot be generated
        printFilesStatus("==================================\n" +
                "Files that CAN'T be generated...             " +
                "<---------------------------- WARNING!!\n",
                parsedFiles.stream().filter((file) -> file.chapterOpt().isEmpty()));

        // Print summary
        printSummary(parsedFiles, filesToIgnore);
    }

    /**
     * Print the list of files with a given status and their errors.
     * If no files match the status, nothing is printed.
     * 
     * @param header      The header to print before the files.
     * @param filesStream A stream of files to print.
     */
    private static void printFilesStatus(String header, Stream<ParsedFile> filesStream) {
        // The stream is collected first so the header is printed only when there is at least one
        // file; a stream cannot be checked and then consumed again.
        var files = filesStream.toList();
        if (files.isEmpty())
            return;
        System.out.println();
        System.out.println(header);
        files.forEach(file -> {
            // The error count suffix appears only when the file has errors.
            System.out.printf("# %s%s%n",
                    file.relativePath(),
                    file.errors().getErrorCount() > 0 ? String.format(" (%d errors)", file.errors().getErrorCount()) : "");
            file.errors().getErrors().forEach(error -> System.out.println("    - " + error));
        });
    }

    /**
     * Prints a summary of the parsing results.
     * 
     * @param files         List of parsed files.
     * @param filesToIgnore List of non-markdown/txt files that will be ignored.
     */
    private static void printSummary(List<ParsedFile> files, List<String> filesToIgnore) {
        System.out.println("\n==================================\nSummary of parsing results\n");

        // Apartado a)
        System.out.printf("a) Found %d non markdown/txt files in input folder and subfolders.%s%n%n",
                filesToIgnore.size(), filesToIgnore.isEmpty() ? "" : "       <---------------------------- WARNING!!");
        // Ignored files are listed by their path relative to the input folder.
        filesToIgnore.forEach(fileName -> System.out.println("    # " + fileName));

        // Apartado b)
        System.out.printf("b) Found %d markdown/txt files in input folder and subfolders:%n", files.size());
        // These filters match those in printReport, so the summary counts agree with the detailed
        // lists.
        int filesWithoutErrors = (int) files.stream().filter((file) -> file.errors().isErrorFree()).count();
        System.out.printf("  - %2d md/txt files to be generated without errors.%n", filesWithoutErrors);
        System.out.printf("  - %2d md/txt files to be generated WITH errors.%n",
                files.stream().filter((file) -> file.chapterOpt().isPresent() && file.errors().hasErrors()).count());
        var notGenerables = files.stream().filter((file) -> file.chapterOpt().isEmpty()).toList();
        System.out.printf("  - %2d md/txt files that CAN'T be generated.%s%n", notGenerables.size(),
                notGenerables.isEmpty() ? "" : "            <---------------------------- WARNING!!");
        notGenerables.forEach(file -> System.out.println("    # " + file.relativePath()));
        // PERFECT requires both no ignored files and every md/txt file being error-free.
        if (filesToIgnore.isEmpty() && files.size() == filesWithoutErrors) {
            System.out.println( //
                    "\n==> PERFECT!!! " + //
                    "All markdown/txt files are ready to be converted to HTML without any errors!!" //
            );
        }
        System.out.println();
    }
}
