package cardreader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Test helper: copies of the sample card of stubs/card in the card reader stand-in, and programs
 * run through their main with what they print captured.
 */
public class SampleCard {

    private SampleCard() {
    }

    /**
     * Copies the sample card into the folder and puts that copy in the reader.
     */
    public static Path insert(Path folder) throws IOException {
        Path sample = Paths.get("stubs/card");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.getFileName().toString().equals("TRIES")) {
                    Files.copy(file, folder.resolve(sample.relativize(file).toString()));
                }
            }
        }
        System.setProperty("cardreader.folder", folder.toString());
        return folder;
    }

    /**
     * Runs the program's main with the arguments, the text given as its input, and returns what
     * it printed on standard output and standard error.
     */
    public static String run(String mainClass, String input, String... args) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        System.setErr(System.out);
        try {
            Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }
}
