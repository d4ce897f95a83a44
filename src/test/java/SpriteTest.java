import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/*
 * Builds a small sheet in the file layout documented in Sprite, loads it with load(name)
 * and checks each draw shape on a MIDP image. The sheet image is 12x4 with three 4x4
 * modules: red (module 0), green (1), and blue with a white top-left pixel (2).
 */
public class SpriteTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    static final int BG = 0xFF000000;

    @BeforeClass
    public static void device() throws Exception {
        // Headless MicroEmulator: the same context org.microemu.app.Headless builds.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent component = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return SpriteTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        J2SEDevice device = new J2SEDevice();
        DeviceFactory.setDevice(device);
        device.init(context);
        // The sheet goes on the class path as /test.sheet, where load(name) finds it.
        File dir = new File(SpriteTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream out = new FileOutputStream(new File(dir, "test.sheet"));
        out.write(sheet());
        out.close();
    }

    static byte[] sheet() throws Exception {
        BufferedImage img = new BufferedImage(12, 4, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 4; y++) {
                img.setRGB(x, y, x < 4 ? RED : x < 8 ? GREEN : BLUE);
            }
        }
        img.setRGB(8, 0, WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(1); d.writeShort(12);              // values[0] = 12
        d.writeByte(0);                                // speed class 0
        d.writeShort(3);                               // modules
        for (int m = 0; m < 3; m++) {
            d.writeShort(m * 4); d.writeShort(0); d.writeByte(4); d.writeByte(4);
        }
        d.writeShort(3);                               // frames: 1, 1 and 2 modules
        d.writeByte(1); d.writeByte(1); d.writeByte(2);
        fm(d, 0, 0, 0, 0);                             // frame 0: red at 0,0
        fm(d, 2, -4, -4, 0);                           // frame 1: blue ending above-left of the point
        fm(d, 0, 0, 0, 0); fm(d, 1, 4, 0, 0);          // frame 2: red then green to its right
        d.writeShort(1);                               // animation 0: frames 0 and 2
        d.writeByte(2);
        d.writeByte(0); d.writeByte(2); d.writeByte(0); d.writeByte(0); d.writeByte(0);
        d.writeByte(2); d.writeByte(3); d.writeByte(10); d.writeByte(1); d.writeByte(0);
        d.writeByte(1); d.writeInt(RED);               // one recolourable colour
        d.writeByte(1); d.writeInt(GREEN);             // sheet palette 1: red -> green
        d.writeShort(0);                               // no kit colour table
        byte[] p = png.toByteArray();
        d.writeInt(p.length); d.write(p);
        return bytes.toByteArray();
    }

    static void fm(DataOutputStream d, int m, int ox, int oy, int flags) throws Exception {
        d.writeByte(m); d.writeByte(ox); d.writeByte(oy); d.writeByte(flags);
    }

    static java.lang.reflect.Field field(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Sprite loaded() {
        Sprite s = new Sprite();
        s.load("/test.sheet");
        return s;
    }

    static Image canvas() {
        Image img = Image.createImage(40, 20);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 20);
        return img;
    }

    static int at(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] | 0xFF000000;
    }

    @Test
    public void loadsTheSheetParts() {
        Sprite s = loaded();
        assertEquals(12, s.values[0]);
        assertEquals(4, s.moduleWidths[1]);
        assertEquals(8, s.frameWidths[2]);
        assertEquals(2, s.frameParts[(s.frameStart[1] << 2)]);   // frame 1's module
        assertEquals(4, s.advances[0]);
        s.release();
        s.release();
        new Sprite().release();                                 // never loaded: no exception
    }

    @Test
    public void drawsFramesAndModules() {
        Sprite s = loaded();
        Image img = canvas();
        Graphics g = img.getGraphics();
        s.drawFrame(g, 2, 10, 5, 0, 0, 0);
        assertEquals(RED, at(img, 10, 5));
        assertEquals(GREEN, at(img, 14, 5));
        assertEquals(BG, at(img, 9, 5));
        s.drawFrame(g, 2, 30, 15, 1, 0, 0);                     // mirrored about x = 30
        assertEquals(RED, at(img, 29, 15));
        assertEquals(GREEN, at(img, 25, 15));
        s.drawModule(g, 2, 0, 0, 0);
        assertEquals(WHITE, at(img, 0, 0));
        assertEquals(BLUE, at(img, 3, 3));
        s.drawModule(g, 2, 0, 12, 1);                           // mirrored: white pixel at right
        assertEquals(WHITE, at(img, 3, 12));
        assertEquals(BLUE, at(img, 0, 12));
    }

    @Test
    public void drawsAnimationFrames() {
        Sprite s = loaded();
        Image img = canvas();
        Graphics g = img.getGraphics();
        s.drawAnimFrame(g, 0, 1, 0, 0);                         // frame 2 moved by 10, 1
        assertEquals(RED, at(img, 10, 1));
        assertEquals(GREEN, at(img, 14, 1));
        assertEquals(BG, at(img, 0, 0));
        img = canvas();
        g = img.getGraphics();
        s.drawAnimFrame(g, 0, 0, 20, 8, 0, 0, 0);               // frame 0
        assertEquals(RED, at(img, 20, 8));
        img = canvas();
        g = img.getGraphics();
        // Ticks of 100 ms; frame 0 lasts 2 ticks, so 250 ms shows frame 2, mirrored.
        s.drawAnim(g, 30, 5, true, 0, 250, 0);
        assertEquals(RED, at(img, 19, 6));                      // 30 - 10 - 1
        assertEquals(GREEN, at(img, 15, 6));
        // Frames carry offsets: frame 1 drawn at the bottom-right corner ends above-left of it.
        img = canvas();
        g = img.getGraphics();
        s.drawAnimFrame(g, 0, 0, 0, 0);
        s.drawFrame(g, 1, 40, 20, 0, 0, 0);
        assertEquals(WHITE, at(img, 36, 16));
        assertEquals(BLUE, at(img, 39, 19));
    }

    @Test
    public void flippedDrawsRecordAndPalettesRecolour() throws Exception {
        Sprite.sprites = new Sprite[10];
        Sprite s = new Sprite();
        s.id = 3;
        s.load("/test.sheet");
        assertSame(s, Sprite.sprites[3]);
        Image img = canvas();
        Graphics g = img.getGraphics();
        // In open play the match records each draw for the replay: id << 8 + palette, x << 1,
        // y << 1 | flipY, frame.
        GameCanvas.state = 4;
        GameState.stage = 0;
        short[] record = new short[16];
        field("commandBuffer").set(null, record);
        field("chunkLen").set(null, new Integer(3));
        s.drawFlipped(g, 8, 4, false, true, 0, 1);              // flipped vertically
        assertEquals(RED, at(img, 8, 0));
        assertEquals(BG, at(img, 8, 4));
        assertArrayEquals(new short[] {(3 << 8) + 1, 16, 9, 0}, new short[] {record[3], record[4], record[5], record[6]});
        GameCanvas.state = 0;
        // Sheet palette 1 turns red into green for the following draws.
        s.setPalette(1);
        s.drawFrame(g, 0, 20, 0, 0, 0, 0);
        assertEquals(GREEN, at(img, 20, 0));
        // Kit palette 0 from colour code 1: colorTable[32] = 0x00F (blue).
        Sprite.colorTable = new short[64];
        Sprite.colorTable[32] = 0x00F;
        Sprite.setupPalette(0, 1, 1, 1, 1, false, 1);
        s.drawFlipped(g, 30, 0, false, false, 0, 0);
        assertEquals(BLUE, at(img, 30, 0));
        Sprite.sprites = null;
        Sprite.colorTable = null;
    }
}
