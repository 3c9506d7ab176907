/*
 * Runs the example application's main with standard output redirected into a buffer, then checks
 * the printed text for the process, decision, screen and task lines.
 */
package bpmexample;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ExampleApplicationTest {

    @Test
    void startPrintsDeployedAndOpensAllTasks() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ExampleApplication.main(new String[0]);
        } finally {
            // Restored in finally, so even if main throws, System.out is left as it was for later
            // tests.
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("Process: order-approval \"Order approval\" version 1"), text);
        assertTrue(text.contains("Decision: discount \"Discount\" version 1"), text);
        assertTrue(text.contains("Screen: bpm_AllTasks.browse \"All tasks\""), text);
        assertTrue(text.contains("Approve order | null |"), text);
    }
}
