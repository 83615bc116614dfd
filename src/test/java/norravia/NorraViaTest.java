/*
 * Drives the NorraVia applet without a browser. start builds the applet inside a Frame that is
 * never shown. One dynamic proxy acts as both AppletStub and AppletContext: it answers
 * getParameter from the params map, loads pictures through the toolkit and records showDocument
 * calls. Each test edits params first. It then reads composed frame images pixel by pixel with
 * PixelGrabber and checks panel and label state after calling the click handlers directly. When
 * the animation thread runs, settle must follow start and every scene change before pixels are
 * read, and stop ends the thread after each test.
 */
package norravia;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

// The pictures are the example's (example/ is on the test class path): the characters stand at
// (220,120); at (320,206) picture 0 shows its face, picture 1 its red mouth; (320,320) is the body.
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NorraViaTest {

    /**
     * Colours of the example pictures at the points named above, without alpha, as rgb returns
     * them.
     */
    static final int FACE = 0xffcc99, MOUTH = 0xcc3333, BODY = 0x3366cc;

    /**
     * JUnit builds a fresh test instance per method, so one test's edits never reach another. Keys
     * that start with two digits belong to that scene: TALK lines, a SELECT count and GOTO
     * targets.
     */
    Map<String, String> params = new HashMap<>();
    {
        // Scene 00 has no SELECT, so a click follows GOTO0 to scene 01. Scene 01 offers three
        // choices, leading to 0, to 2, and to a page plus scene 4. Scene 02 goes to 3, and scene
        // 04's target names a page without a scene number.
        put("PictNumber", "2", "Pict0", "chara0.png", "Pict1", "chara1.png",
                "Pict0X", "220", "Pict0Y", "120", "Pict1X", "220", "Pict1Y", "120",
                "BackGroundPict", "bg.png", "BackGroundColor", "#336633",
                "TextPanelColor", "#ffffff", "TextPanelType", "60", "TextPanelAlign", "center",
                "ThreadNumber", "2", "ThreadTime", "1",
                "Scene00", "10", "00TALK0", "line 0", "00TALK3", "line 3", "00GOTO0", "1",
                "00TALK4", "choice 4", "00TALK5", "choice 5", "00TALK6", "choice 6",
                "Scene01", "01", "01SELECT", "3", "01GOTO1", "0", "01GOTO2", "2",
                "01GOTO3", "hp(page.html,4)", "02GOTO0", "3", "04GOTO0", "hp(page.html)");
    }
    /**
     * Each showDocument call, stored as "url target".
     */
    List<String> shown = new ArrayList<>();
    /**
     * Every URL handed to getImage, across every start in the test.
     */
    List<URL> loaded = new ArrayList<>();
    /**
     * Never shown; it only gives the applet a parent with a native peer.
     */
    Frame frame = new Frame();
    NorraVia a;

    void put(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
    }

    // The host: parameters from the map, pictures from the toolkit, showDocument recorded.
    void start(boolean thread) throws Exception {
        // Rebuilding the applet lets one test start twice with changed parameters.
        a = new NorraVia();
        // One proxy serves both interfaces, and it answers getAppletContext with itself.
        a.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (host, m, args) ->
                switch (m.getName()) {
                    // The map is looked up on each call, so later edits to params reach any later
                    // getParameter.
                    case "getParameter" -> params.get(args[0]);
                    case "getAppletContext" -> host;
                    case "getDocumentBase" -> new URL("http://localhost/doc/");
                    case "getImage" -> {
                        loaded.add((URL) args[0]);
                        yield Toolkit.getDefaultToolkit().getImage((URL) args[0]);
                    }
                    case "showDocument" -> {
                        shown.add(args[0] + " " + args[1]);
                        yield null;
                    }
                    // Every other stub or context method answers null.
                    default -> null;
                }));
        frame.add(a);
        // Creates the native peers without making the frame visible, before init runs.
        frame.addNotify();
        a.init();
        // Without the thread, a test sees only what init composed and drives scenes through the
        // click handlers itself.
        if (thread) {
            a.start();
            settle();
        }
    }

    // Waits until the thread has shown the scene's last digit and parked.
    void settle() throws InterruptedException {
        while (!(a.threadSuspended && a.takaThread.getState() == Thread.State.WAITING)) Thread.sleep(5);
    }

    @AfterEach
    void stop() {
        if (a != null) a.stop();
        frame.dispose();
    }

    /**
     * A single click event, passed straight to the applet's handlers rather than dispatched.
     */
    static MouseEvent click(Component c, int x, int y) {
        return new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
    }

    /**
     * Blocks until the one pixel is grabbed, then drops alpha so the result compares with 0xRRGGBB
     * constants.
     */
    static int rgb(Image img, int x, int y) throws InterruptedException {
        int[] px = new int[1];
        new PixelGrabber(img, x, y, 1, 1, px, 0, 1).grabPixels();
        return px[0] & 0xffffff;
    }

    @Test
    void initComposesOneFramePerPictureAndShowsSceneZero() throws Exception {
        start(false);
        assertEquals(0xa5d6a7, rgb(a.img[0], 90, 410));      // tiles of 80: dark top left quarter
        assertEquals(0xc8e6c9, rgb(a.img[1], 610, 10));
        assertEquals(BODY, rgb(a.img[0], 320, 320));
        assertEquals(FACE, rgb(a.img[0], 320, 206));
        assertEquals(MOUTH, rgb(a.img[1], 320, 206));
        assertEquals(new Rectangle(40, 360, 560, 105), a.panel0.getBounds());
        assertEquals("line 0", a.label0.getText(0));

        params.remove("BackGroundPict");                    // no background picture: the colour alone
        // A second applet, this time without a background picture.
        start(false);
        assertEquals(0x336633, rgb(a.img[0], 10, 10));
        // Each URL requested across both runs ends in .png.
        assertTrue(loaded.stream().allMatch(u -> u.getPath().endsWith(".png")), loaded.toString());
    }

    @Test
    void animationEndsOnTheLastDigitAndReplaysAfterAClick() throws Exception {
        start(true);                                         // Scene00 "10": pictures 1, 0
        // The animation draws into a third frame that panel8 shows. After settling, that frame
        // holds the last digit of "10", which is picture 0 with its face.
        assertSame(a.img[2], a.panel8.img);
        assertEquals(FACE, rgb(a.img[2], 320, 206));
        // Scene 00 has no choices, so this click follows 00GOTO0 to scene 01, whose animation ends
        // on picture 1.
        a.panel8_mouseClicked(click(a.panel8, 100, 100));   // Scene01 "01": pictures 0, 1
        settle();
        assertEquals(MOUTH, rgb(a.img[2], 320, 206));
    }

    /**
     * The expected x values fit rows 280 wide in the 560 wide panel at x 40: left gives 40, center
     * gives 40+(560-280)/2 = 180, and right gives 40+560-280 = 320.
     */
    @ParameterizedTest
    @CsvSource({"left, 40, 1", "center, 180, 2", "right, 320, 3"})
    void textFillsFourLinesAndSelectShowsThatManyRows(String align, int x, int select) throws Exception {
        // A SELECT of 1 to 3 turns scene 00's TALK4 onward into choice rows, while TALK0 to TALK3
        // stay the four text lines.
        put("TextPanelAlign", align, "00SELECT", "" + select);
        start(false);
        assertEquals("line 3", a.label0.getText(3));
        assertEquals(x, a.panel1.getX());
        assertEquals(x, a.panel3.getX());
        assertEquals("choice 4", a.label1.getText());
        // Rows past the SELECT count stay hidden.
        assertEquals(select > 1, a.panel2.isVisible());
        assertEquals(select > 2, a.panel3.isVisible());
        if (select > 2) assertEquals("choice 6", a.label3.getText());
    }

    /**
     * The text the tokens should become at this moment, with the greeting picked by hour.
     */
    String now() {
        LocalDateTime t = LocalDateTime.now();
        return String.format("Hi%02d! y%dm%dd%d h%dm%d.", t.getHour(), t.getYear(), t.getMonthValue(),
                t.getDayOfMonth(), t.getHour(), t.getMinute());
    }

    @Test
    void tokensBecomeTheGreetingAndTheTime() throws Exception {
        // A greeting for every hour, so the test passes whatever the clock says.
        for (int h = 0; h < 24; h++) params.put(String.format("AISA%02d", h), String.format("Hi%02d", h));
        params.put("00TALK0", "(aisatu)! y(year)m(month)d(day) h(hour)m(minute).");
        // Sampling the clock before and after start lets the minute or hour roll over during init.
        String before = now();
        start(false);
        String after = now();
        String got = a.label0.getText(0);
        assertTrue(got.equals(before) || got.equals(after), got + " is not " + before);
    }

    @Test
    void clicksAdvanceWithoutChoicesAndChoicesFollowTheirGoto() throws Exception {
        start(false);
        a.panel8_mouseClicked(click(a.panel8, 100, 100));
        assertEquals(1, a.takaNumber);
        // Scene 01 has choices, so neither this click nor the text line click moves on.
        a.panel8_mouseClicked(click(a.panel8, 100, 100));
        a.label0_mouseClicked(click(a.label0, 10, 10));
        assertEquals(1, a.takaNumber);
        // Choice row N follows GOTO N: label1 takes 01GOTO1 back to 0, and label2 later takes
        // 01GOTO2 to 2.
        a.label1_mouseClicked(click(a.label1, 10, 10));
        assertEquals(0, a.takaNumber);
        a.label0_mouseClicked(click(a.label0, 10, 10));
        a.label2_mouseClicked(click(a.label2, 10, 10));
        assertEquals(2, a.takaNumber);
        // Scene 02 has no choices, so a text line click follows 02GOTO0.
        a.label0_mouseClicked(click(a.label0, 10, 10));
        assertEquals(3, a.takaNumber);
    }

    @Test
    void gotoOpensPagesAndPicksRandomScenes() throws Exception {
        start(false);
        a.panel8_mouseClicked(click(a.panel8, 100, 100));
        // Choice 3 is hp(page.html,4): the page opens in a new window and scene 4 follows.
        a.label3_mouseClicked(click(a.label3, 10, 10));
        assertEquals(List.of("http://localhost/doc/page.html _blank"), shown);
        assertEquals(4, a.takaNumber);
        // hp without a scene number opens the page in the same window, and the test then expects
        // scene 0.
        a.label0_mouseClicked(click(a.label0, 10, 10));
        assertEquals("http://localhost/doc/page.html _top", shown.get(1));
        assertEquals(0, a.takaNumber);

        // checkGOTO reads the parameter when it is called, so a target set after start still
        // applies.
        params.put("03GOTO0", "random(3;5,7,9)");
        Set<Integer> seen = new HashSet<>();
        // 200 draws must yield exactly 5, 7 and 9.
        for (int i = 0; i < 200; i++) seen.add(a.checkGOTO(3, 0));
        assertEquals(Set.of(5, 7, 9), seen);
    }

    @Test
    void translucentPanelIsTheFrameMovedTowardThePanelColour() throws Exception {
        start(true);
        // The text panel shows the translucent copy made for the frame now on screen.
        assertSame(a.panel0Image[a.frameIndex], a.label0.img);
        // 60 % toward white: the body (0x33,0x66,0xcc) at (320,400), the dark tile left of it at (250,400)
        assertEquals(0xadc1ea, rgb(a.label0.img, 280, 40));
        assertEquals(0xdbeedb, rgb(a.label0.img, 210, 40));
    }

    /**
     * The number 100 and the word opaque must both give a solid panel.
     */
    @ParameterizedTest
    @ValueSource(strings = {"100", "opaque"})
    void opaquePanelFillsEveryRowWithThePanelColour(String type) throws Exception {
        params.put("TextPanelType", type);
        start(false);
        // Moving to scene 01 makes the choice rows appear.
        a.panel8_mouseClicked(click(a.panel8, 100, 100));
        assertFalse(a.label0.graphicable);
        // Painting a row into an off-screen image shows what it draws without a screen, and its
        // corner must be the white panel colour.
        BufferedImage row = new BufferedImage(280, 30, BufferedImage.TYPE_INT_RGB);
        a.label1.update(row.getGraphics());
        assertEquals(0xffffff, row.getRGB(2, 2) & 0xffffff);
    }

    @Test
    void clickOnTheCrossHidesTheTextUntilTheNextScene() throws Exception {
        start(false);
        // This point near the panel's top right is its close mark: the click hides the text
        // without changing scene.
        a.label0_mouseClicked(click(a.label0, 550, 90));
        assertFalse(a.panel0.isVisible());
        assertEquals(0, a.takaNumber);
        a.panel8_mouseClicked(click(a.panel8, 100, 100));
        assertTrue(a.panel0.isVisible());
    }

    @Test
    void cornerClickShowsTheCopyrightStrip() throws Exception {
        start(false);
        // A click in the bottom right corner shows the strip, and an ordinary click elsewhere
        // hides it again.
        a.panel8_mouseClicked(click(a.panel8, 620, 470));
        assertTrue(a.panel5.isVisible());
        a.panel8_mouseClicked(click(a.panel8, 100, 100));
        assertFalse(a.panel5.isVisible());
    }

    @Test
    void missingValuesFallBackToEmptyDefaults() throws Exception {
        // A non-numeric SELECT, a one-digit Scene00, and a GOTO into scene 05, for which no keys
        // exist.
        put("00SELECT", "x", "Scene00", "1", "00GOTO0", "5");
        start(true);
        // Scene00 "1" ends on picture 1, the red mouth.
        assertEquals(MOUTH, rgb(a.img[2], 320, 206));
        a.label0_mouseClicked(click(a.label0, 10, 10));     // a non-numeric SELECT counts as 0
        settle();
        assertEquals(5, a.takaNumber);
        assertEquals("", a.label0.getText(0));              // no 05TALK0: not the old text
        assertFalse(a.panel1.isVisible());
        assertEquals(FACE, rgb(a.img[2], 320, 206));        // no Scene05: picture 0
    }
}
