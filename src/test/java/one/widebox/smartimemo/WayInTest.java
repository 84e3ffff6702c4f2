package one.widebox.smartimemo;

import org.junit.Test;

import one.widebox.smartimemo.activity.MainActivity;

import static org.junit.Assert.assertTrue;

public class WayInTest extends AppTestBase {
    @Test
    public void signInOpensHome() {
        MainActivity main = signIn("demo", "E001", "123456");
        String text = shownText(main.getWindow().getDecorView());
        System.out.println(text);
        assertTrue(text.contains("E001"));
    }
}
