package es.telsania.raul.md2html.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;

/**
 * Handles command-line parsing, help text, and user interactions.
 * This class manages the user interface aspects of the md2html application.
 */
public class UserInterface {

    /**
     * Command-line flag for mixing output files.
     *
     * <p>
     * When this flag is used, the program doesn't ask for confirmation
     * when the output folder is not empty.
     * </p>
     */
    static final String MIX_OUTPUT = "m";

    /**
     * Command-line flag for automatic confirmation to generate the HTML files.
     *
     * <p>
     * When this flag is used, the program doesn't need the user to manually
     * type Y to continue with the generation of the HTML files.
     * </p>
     */
    static final String AUTO_YES = "y";

    /**
     * Command-line flag for automatic refuse to generate the HTML files.
     *
     * <p>
     * When this flag is used, the program automatically refuses the generation
     * of the HTML files and just prints the summary of the parsing results.
     * </p>
     */
    static final String AUTO_NO = "n";

    /**
     * Reader of the answers, shared by all prompts: what it reads ahead past one answer is the
     * next one. It is never closed, because closing it would close System.in.
     */
    private static final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Command-line arguments.
     * 
     * @param inputFolder  Input folder.
     * @param outputFolder Output folder.
     * @param mixOutput    Flag to avoid a warning if output folder is not empty.
     * @param autoYes      Flag to automatically answer Y to the user prompt.
     * @param autoNo       Flag to automatically answer N to the user prompt.
     */
    static record CommandLine(String inputFolder, String outputFolder, boolean mixOutput, boolean autoYes,
            boolean autoNo) {
    }

    /**
     * Parses the command line arguments.
     *
     * @param args Command line arguments.
     * @return A CommandLine record containing the parsed arguments.
     */
    static Optional<CommandLine> parseCommandLine(String[] args) {
        // Parse command-line flags
        boolean mixOutput = false;
        boolean autoYes = false;
        boolean autoNo = false;
        int argIndex;
        // Flags must come before the two folders; the loop stops at the first argument not
        // starting with "-". A folder name starting with "-" is therefore read as a flag.
        // Repeating a flag has no extra effect.
        for (argIndex = 0; argIndex < args.length && args[argIndex].startsWith("-"); argIndex++) {
            switch (args[argIndex]) {
                // These labels are compile-time constants, such as "-m", so they are valid switch
                // cases.
                case "-" + MIX_OUTPUT -> mixOutput = true;
                case "-" + AUTO_YES -> autoYes = true;
                case "-" + AUTO_NO -> autoNo = true;
                // Any unknown flag, including a bare "-" or combined flags like "-my", prints help
                // and fails.
                default -> {
                    printHelp();
                    return Optional.empty();
                }
            }
        }

        // Parse required parameters
        if (args.length - argIndex != 2) {
            printHelp();
            return Optional.empty();
        }

        // Both autoYes and autoNo may be true; Main decides which one wins.
        return Optional.of(new CommandLine( //
                args[argIndex], //
                args[argIndex + 1], //
                mixOutput, //
                autoYes, //
                autoNo //
        ));
    }

    /**
     * Asks user to say if wants to continue or abort.
     * 
     * @param mess        Message to print before asking the user if wants to
     *                    continue or abort.
     * @param yesMessage  Message to print if the user wants to continue.
     * @param noMessage   Message to print if the user wants to abort.
     * @return            True if the user wants to continue, False if wants to abort.
     */
    static boolean askUser(String mess, String yesMessage, String noMessage) {
        System.out.println(mess);
        System.out.println("Continue? [y/N]: ");

        try {
            String response = reader.readLine();
            // Only "y" or "Y" accepts. "yes", an empty line or end of input (null) all count as
            // the default N.
            if (response != null && response.equalsIgnoreCase("y")) {
                System.out.println(yesMessage);
                return true;
            } else {
                System.out.println(noMessage);
                return false;
            }
        } catch (IOException e) {
            // A read failure is treated as a refusal.
            System.err.println("Error reading input: " + e.getMessage());
            return false;
        }
    }

    /**
     * Asks user to say if wants to continue or abort.
     * 
     * @param mess        Message to print before asking the user if wants to
     *                    continue or abort.
     * @return True if the user wants to continue, False if wants to abort.
     */
    static boolean askUser(String mess) {
        return askUser(mess, "Continuing...", "Program aborted by user.");
    }

    /**
     * Asks user to say if wants to continue or abort, and prints a tip to use a
     * flag to skip the prompt.
     * 
     * @param mess The message to print.
     * @param flag The flag to tell the user to use to skip the prompt.
     * @return True if it can continue. False if it should not continue.
     */
    static boolean askUserWithTip(String mess, String flag) {
        // Ask the user if wants to continue anyway
        boolean answer = askUser(mess);

        // Tip to use flag to skip the warning
        System.out.printf("Tip: use -%s flag to skip this prompt in the future.%n%n", flag);

        // The tip is printed after the answer, whatever the answer was.
        return answer;
    }

    /**
     * Outputs help text for the application.
     */
    static void printHelp() {
        // The %1$s-style indexes let each flag letter be reused several times from a single
        // argument.
        System.out.printf("""
                md2html. Utility to convert a folder with txt/md files to a static HTML site. The files are
                expected to consist of terms and their translation into another language. The generated HTML
                will display all the terms from the files and allow you to show/hide each one's translation,
                so you can memorise and review them.

                Usage: java -jar md2html.jar [-%1$s] [-%2$s] [-%3$s] <input-folder> <output-folder>

                  <input-folder>   Required. Folder containing '.md' files to process.
                  <output-folder>  Required. Folder to write output files. If it does not exist, it will be
                                    created. If it exists, it must be empty unless the -%1$s flag is used.

                  -%1$s            Optional. Mix generated files with existing files in the output folder.
                  -%2$s            Optional. Automatically answers YES to the prompt after the summary report
                                    asking to continue with HTML generation.
                  -%3$s            Optional. Automatically answers NO to the prompt after the summary report
                                    asking to continue with HTML generation.
                """, MIX_OUTPUT, AUTO_YES, AUTO_NO);
    }

    /**
     * Prints the credits of the application.
     * 
     * @param version Version of the application.
     */
    static void printCredits(String version) {
        System.out.printf("""

                md2html %s (c) Alex Doe
                https://md2html.example/
                """, version);
    }
}
