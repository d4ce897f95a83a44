import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A sprite sheet: modules (rectangles of one image), frames (modules placed at offsets),
 * animations (frames with timing and offsets), palettes and the font tables.
 *
 * Sheet file (big-endian, read with DataInputStream; loadTiles reads the same layout):
 *
 *   u8   nValues, s16 values[nValues]     values[0] = glyph height for the fonts,
 *                                         tiles per animation frame for tile sets
 *   u8   speedClass                       index into frameSpeeds
 *   u16  nModules, nModules x { u16 x, u16 y, u8 w, u8 h }
 *   u16  nFrames, u8 count[nFrames], then sum(count) x 4-byte records:
 *          u8 module (low 8 bits), s8 ox, s8 oy,
 *          u8 flags (bit 0 flip x, bit 1 flip y, bits 6-7 = module bits 8-9)
 *   u16  nAnims, u8 count[nAnims], then sum(count) x 5-byte records:
 *          u8 frame, u8 ticks, s8 ox, s8 oy, u8 flags (bit 0 flip x, bit 1 flip y)
 *   u8   nColours, s32 colours[nColours]  ARGB colours of the image that palettes replace
 *   u8   nPalettes, nPalettes x s32[nColours]   sheet palettes 1..nPalettes
 *   u16  nTable, s16 table[nTable]        kit colour ramps, 32 12-bit codes per colour code;
 *                                         a non-empty table becomes colorTable
 *   s32  pngLength, u8 png[pngLength]     the image
 *
 * Palettes. Sheet palette 0 is the image as stored; palette p (1..nPalettes) replaces
 * colours[i] with the file's palette p entry i. Kit palettes 0..2 (home, away, fixed) are
 * built by setupPalette as 4 parts x n shades; entry i replaces colours[i], so a sheet that
 * takes kit colours lists them first, part by part. Recoloured copies are made on first use
 * with getRGB / createRGBImage and kept until release, freeCache or freeAll.
 */
public class Sprite {

    // The ten game sheets (strings 441..450); 8 and 9 are the fonts, id = slot.
    static Sprite[] sprites;
    // Kit colour ramps: 32 12-bit codes per kit colour code, read by GameCanvas.colorFromCode.
    static short[] colorTable;
    // Milliseconds per animation tick, by speed class.
    static int[] frameSpeeds = {100, 100, 100, 100};
    // Shared image sets; set 2 holds the tile images built by loadTiles.
    static Image[][] imageSets = new Image[3][];
    // Per image set: number of images filled (0 = empty, next loadTiles starts at 0).
    static int[] imagesUsed = new int[3];
    // Global animation settings: with shared.looping set, every sheet loops its animations.
    static Sprite shared = new Sprite();

    private static final int TILE_SET = 2;
    // MIDP transforms for flip bits 0..3 (none, mirror, vertical, both).
    private static final int[] TRANS = {
        javax.microedition.lcdui.game.Sprite.TRANS_NONE, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
        javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, javax.microedition.lcdui.game.Sprite.TRANS_ROT180};
    // Kit palettes (ARGB) and a counter bumped each time one is rebuilt.
    private static int[][] kitPalettes = new int[3][];
    private static int[] kitVersions = new int[3];
    // Loaded sheets, for freeCache and freeAll.
    private static Vector live = new Vector();

    int id = -1;
    int palette;
    int startFrame;
    boolean looping;

    byte[] moduleWidths;
    byte[] moduleHeights;
    int[] frameWidths;
    int[] frameStart;
    byte[] frameParts;
    byte[] advances;
    int[] values;

    int baseImage;
    int tileFrame;
    int frameStride;

    private int speedClass;
    private short[] moduleX;
    private short[] moduleY;
    private int[] animIndex;
    private byte[] animData;
    private int[] colours;
    private int[][] palettes;
    private Image image;
    // Recoloured copies: [0..nPalettes] sheet palettes, then the three kit slots.
    private Image[] copies;
    private int[] copyVersions = new int[3];

    // Loads the sheet from a resource; id and palette are set before.
    void load(String name) {
        release();
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(name);
            if (in != null) {
                read(new DataInputStream(in));
            }
        } catch (Exception e) {
            image = null;
        }
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
        }
        if (image == null) {
            return;
        }
        // Sheets 0..9 stand in their slot, which is also their replay id.
        if (id >= 0 && sprites != null && id < sprites.length) {
            sprites[id] = this;
        }
        // A negative palette (the loader uses -10) keeps the stored colours and makes no copies.
        if (palette > 0) {
            imageFor(palette, false);
        }
        live.addElement(this);
    }

    private void read(DataInputStream in) throws Exception {
        int n = in.readUnsignedByte();
        values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = in.readShort();
        }
        speedClass = in.readUnsignedByte();

        n = in.readUnsignedShort();
        moduleX = new short[n];
        moduleY = new short[n];
        moduleWidths = new byte[n];
        moduleHeights = new byte[n];
        for (int i = 0; i < n; i++) {
            moduleX[i] = in.readShort();
            moduleY[i] = in.readShort();
            moduleWidths[i] = in.readByte();
            moduleHeights[i] = in.readByte();
        }
        // A glyph advances by the width of its module.
        advances = moduleWidths;

        n = in.readUnsignedShort();
        frameStart = new int[n + 1];
        for (int i = 0; i < n; i++) {
            frameStart[i + 1] = frameStart[i] + in.readUnsignedByte();
        }
        frameParts = new byte[frameStart[n] << 2];
        in.readFully(frameParts);
        frameWidths = new int[n];
        for (int f = 0; f < n; f++) {
            int left = 0;
            int right = 0;
            for (int r = frameStart[f]; r < frameStart[f + 1]; r++) {
                int ox = frameParts[(r << 2) + 1];
                int w = moduleWidths[module(r)] & 0xff;
                if (r == frameStart[f] || ox < left) {
                    left = ox;
                }
                if (r == frameStart[f] || ox + w > right) {
                    right = ox + w;
                }
            }
            frameWidths[f] = right - left;
        }

        n = in.readUnsignedShort();
        animIndex = new int[n + 1];
        for (int i = 0; i < n; i++) {
            animIndex[i + 1] = animIndex[i] + in.readUnsignedByte();
        }
        animData = new byte[animIndex[n] * 5];
        in.readFully(animData);

        n = in.readUnsignedByte();
        colours = new int[n];
        for (int i = 0; i < n; i++) {
            colours[i] = in.readInt();
        }
        int count = in.readUnsignedByte();
        palettes = new int[count][n];
        for (int p = 0; p < count; p++) {
            for (int i = 0; i < n; i++) {
                palettes[p][i] = in.readInt();
            }
        }

        n = in.readUnsignedShort();
        if (n > 0) {
            colorTable = new short[n];
            for (int i = 0; i < n; i++) {
                colorTable[i] = in.readShort();
            }
        }

        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        image = Image.createImage(png, 0, png.length);
        copies = new Image[count + 4];
    }

    // Frees the images; safe on a sheet that was never loaded.
    void release() {
        if (frameStride > 0 && imageSets[TILE_SET] != null) {
            Image[] set = imageSets[TILE_SET];
            for (int i = baseImage; i < set.length && i < baseImage + (moduleX == null ? 0 : moduleX.length); i++) {
                set[i] = null;
            }
        }
        frameStride = 0;
        image = null;
        copies = null;
        live.removeElement(this);
    }

    // Restarts the sheet's own animation at frame startFrame (tile sets: the tile frame shown).
    void reset() {
        int frames = 1;
        if (frameStride > 0 && moduleX != null) {
            frames = Math.max(1, moduleX.length / frameStride);
        } else if (animIndex != null && animIndex.length > 1) {
            frames = Math.max(1, animIndex[1] - animIndex[0]);
        }
        tileFrame = startFrame >= 0 ? startFrame % frames : 0;
    }

    // Text colour (sheet palette) for the following draws.
    void setPalette(int p) {
        palette = p;
    }

    // Builds tile images from an archive entry (a sheet in the layout above): one image per
    // module, appended to imageSets[2]. values[0] is the number of tiles per animation frame.
    void loadTiles(byte[] data, int p) {
        release();
        try {
            read(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            image = null;
            return;
        }
        palette = p;
        Image src = imageFor(p, false);
        int n = moduleX.length;
        int start = imagesUsed[TILE_SET];
        Image[] set = imageSets[TILE_SET];
        if (set == null || set.length < start + n) {
            Image[] grown = new Image[start + n];
            if (set != null) {
                System.arraycopy(set, 0, grown, 0, Math.min(set.length, start));
            }
            imageSets[TILE_SET] = set = grown;
        }
        for (int m = 0; m < n; m++) {
            set[start + m] = Image.createImage(src, moduleX[m], moduleY[m],
                    moduleWidths[m] & 0xff, moduleHeights[m] & 0xff, 0);
        }
        baseImage = start;
        imagesUsed[TILE_SET] = start + n;
        frameStride = values.length > 0 && values[0] > 0 ? values[0] : n;
        tileFrame = 0;
        live.addElement(this);
    }

    // Builds kit palette slot (0 home, 1 away, 2 fixed): n shades of each of the four kit
    // colour codes c1, c2, c3, c4; alt swaps the second and third part.
    static void setupPalette(int slot, int n, int c1, int c2, int c3, boolean alt, int c4) {
        if (colorTable == null) {
            return;
        }
        int[] codes = {c1, alt ? c3 : c2, alt ? c2 : c3, c4};
        int[] p = new int[n << 2];
        for (int k = 0; k < 4; k++) {
            for (int s = 0; s < n; s++) {
                int i = (codes[k] << 5) + s;
                p[k * n + s] = i < colorTable.length ? GameCanvas.colorFromCode(colorTable[i]) : 0;
            }
        }
        kitPalettes[slot] = p;
        kitVersions[slot]++;
    }

    static void setSpeed(int ms) {
        frameSpeeds[0] = ms;
    }

    // Drops every recoloured copy and the shared image sets.
    static void freeAll() {
        freeCache(Integer.MAX_VALUE);
        imageSets = new Image[3][];
        imagesUsed = new int[3];
    }

    // Drops the recoloured copies of the sheets whose id is below limit (100: all but the tiles).
    static void freeCache(int limit) {
        for (int i = 0; i < live.size(); i++) {
            Sprite s = (Sprite) live.elementAt(i);
            if (s.id < limit && s.copies != null) {
                s.copies = new Image[s.copies.length];
            }
        }
    }

    // The image in sheet palette p, or in kit palette p when kit is set.
    private Image imageFor(int p, boolean kit) {
        if (image == null || colours.length == 0 || p < 0 || (!kit && (p == 0 || p > palettes.length)) || (kit && (p > 2 || kitPalettes[p] == null))) {
            return image;
        }
        int slot = kit ? palettes.length + 1 + p : p;
        if (kit && copyVersions[p] != kitVersions[p]) {
            copies[slot] = null;
            copyVersions[p] = kitVersions[p];
        }
        if (copies[slot] == null) {
            int[] to = kit ? kitPalettes[p] : palettes[p - 1];
            int w = image.getWidth();
            int h = image.getHeight();
            int[] rgb = new int[w * h];
            image.getRGB(rgb, 0, w, 0, 0, w, h);
            for (int i = 0; i < rgb.length; i++) {
                for (int c = 0; c < colours.length && c < to.length; c++) {
                    if (rgb[i] == colours[c]) {
                        rgb[i] = to[c];
                        break;
                    }
                }
            }
            copies[slot] = Image.createRGBImage(rgb, w, h, true);
        }
        return copies[slot];
    }

    private int module(int record) {
        int r = record << 2;
        return (frameParts[r] & 0xff) | ((frameParts[r + 3] & 0xc0) << 2);
    }

    // Draws module m with its top-left at x, y; flags bit 0 mirrors, bit 1 flips vertically.
    private void paintModule(Graphics g, Image img, int m, int x, int y, int flags) {
        int w = moduleWidths[m] & 0xff;
        int h = moduleHeights[m] & 0xff;
        if (img == null || w == 0 || h == 0) {
            return;
        }
        g.drawRegion(img, moduleX[m], moduleY[m], w, h, TRANS[flags & 3], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void paintFrame(Graphics g, Image img, int frame, int x, int y, int flags) {
        if (img == null || frame < 0 || frame >= frameWidths.length) {
            return;
        }
        for (int r = frameStart[frame]; r < frameStart[frame + 1]; r++) {
            int m = module(r);
            int ox = frameParts[(r << 2) + 1];
            int oy = frameParts[(r << 2) + 2];
            int f = frameParts[(r << 2) + 3] & 3;
            int px = (flags & 1) != 0 ? x - ox - (moduleWidths[m] & 0xff) : x + ox;
            int py = (flags & 2) != 0 ? y - oy - (moduleHeights[m] & 0xff) : y + oy;
            paintModule(g, img, m, px, py, f ^ (flags & 3));
        }
    }

    private void paintAnimFrame(Graphics g, Image img, int anim, int aframe, int x, int y, int flags) {
        if (img == null || anim < 0 || anim + 1 >= animIndex.length) {
            return;
        }
        int a = (animIndex[anim] + aframe) * 5;
        if (aframe < 0 || a >= animIndex[anim + 1] * 5) {
            return;
        }
        int ox = animData[a + 2];
        int oy = animData[a + 3];
        x += (flags & 1) != 0 ? -ox : ox;
        y += (flags & 2) != 0 ? -oy : oy;
        paintFrame(g, img, animData[a] & 0xff, x, y, flags ^ (animData[a + 4] & 3));
    }

    // Number of steps of animation anim (0 when the sheet has no such animation).
    int animLength(int anim) {
        return animIndex == null || anim < 0 || anim + 1 >= animIndex.length ? 0 : animIndex[anim + 1] - animIndex[anim];
    }

    // The sheet frame that step s of animation anim shows.
    int animFrame(int anim, int s) {
        return animData[(animIndex[anim] + s) * 5] & 0xff;
    }

    // How long step s of animation anim lasts, in milliseconds.
    int animTime(int anim, int s) {
        return (animData[(animIndex[anim] + s) * 5 + 1] & 0xff) * frameSpeeds[speedClass < frameSpeeds.length ? speedClass : 0];
    }

    // Frame at x, y (the frame's origin), anchor offset ax, ay.
    void drawFrame(Graphics g, int frame, int x, int y, int flags, int ax, int ay) {
        paintFrame(g, imageFor(palette, false), frame, x - ax, y - ay, flags);
    }

    // Frame aframe of animation anim; both carry their own offsets.
    void drawAnimFrame(Graphics g, int anim, int aframe, int x, int y, int flags, int ax, int ay) {
        paintAnimFrame(g, imageFor(palette, false), anim, aframe, x - ax, y - ay, flags);
    }

    // As the drawAnimFrame above, with no flags or anchor.
    void drawAnimFrame(Graphics g, int anim, int aframe, int x, int y) {
        paintAnimFrame(g, imageFor(palette, false), anim, aframe, x, y, 0);
    }

    // One module with its top-left at x, y; flags are the two flip bits.
    void drawModule(Graphics g, int m, int x, int y, int flags) {
        if (image != null && m >= 0 && m < moduleX.length) {
            paintModule(g, imageFor(palette, false), m, x, y, flags);
        }
    }

    // Frame with flips in kit palette pal; recorded for the replay (sheets 0..9 only,
    // queueSprite itself checks that recording is on).
    void drawFlipped(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int pal) {
        if (image == null) {
            return;
        }
        if (id >= 0 && sprites != null && id < sprites.length && sprites[id] == this) {
            GameCanvas.queueSprite(id, x, y, flipX, flipY, frame, pal);
        }
        paintFrame(g, imageFor(pal, true), frame, x, y, (flipX ? 1 : 0) | (flipY ? 2 : 0));
    }

    // Animation anim at time ms after its start, mirrored if flip, in kit palette pal.
    void drawAnim(Graphics g, int x, int y, boolean flip, int anim, int time, int pal) {
        if (image == null || anim < 0 || anim + 1 >= animIndex.length) {
            return;
        }
        int first = animIndex[anim];
        int count = animIndex[anim + 1] - first;
        if (count == 0) {
            return;
        }
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += animData[(first + i) * 5 + 1] & 0xff;
        }
        int speed = frameSpeeds[speedClass < frameSpeeds.length ? speedClass : 0];
        int ticks = speed > 0 ? time / speed : 0;
        if (total > 0 && ticks >= total) {
            ticks = looping || shared.looping ? ticks % total : total - 1;
        }
        int aframe = 0;
        while (aframe < count - 1 && ticks >= (animData[(first + aframe) * 5 + 1] & 0xff)) {
            ticks -= animData[(first + aframe) * 5 + 1] & 0xff;
            aframe++;
        }
        paintAnimFrame(g, imageFor(pal, true), anim, aframe, x, y, flip ? 1 : 0);
    }
}
