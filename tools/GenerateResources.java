/*
 * Standalone tool that writes every game resource file into one output folder: texts, bitmap
 * fonts, sprite sheets, flat images and level grids. main sets the static out folder first,
 * because write and image resolve each file name against it; the generators that follow are
 * independent of each other. Each binary format is built with DataOutputStream into a byte array
 * and then written out. Sheet collects regions packed row by row onto one image, along with frames
 * made of region parts and timelines of frame keys, and bytes() writes them in that order. Levels
 * start as character art and become per-row and per-column bitmasks.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder given (src/main/resources): texts, fonts, sprite
 * sheets, placeholder images and levels. Art is flat colour fills only; glyphs are rendered from
 * the machine's DejaVu Sans. Run: java tools/GenerateResources.java src/main/resources
 */
public class GenerateResources {
    /**
     * Must be set before any generator runs; main does this.
     */
    static File out;

    static final int PLAYER0 = 0xC7FF00;
    static final int PLAYER1 = 0xFF0060;
    /**
     * The three face tables are parallel, with six entries each; anim(i) and selectionIcons use
     * entry i of each.
     */
    static final String[] FACES = {"tboy", "sara", "pochi", "ninja", "tank", "mala"};
    static final int[] FACE_COLORS = {0x3399FF, 0xFF77CC, 0xFFCC00, 0x555577, 0x66AA33, 0x9933CC};
    static final int[] ALT_COLORS = {0x1155AA, 0xAA3377, 0xAA7700, 0x222233, 0x336611, 0x551177};

    public static void main(String[] args) throws Exception {
        out = new File(args.length > 0 ? args[0] : "src/main/resources");
        out.mkdirs();
        texts();
        fonts();
        tiles();
        diamonds();
        // One animation sheet and one 20x20 face image per face, e.g. face 0 writes tboy_anim.lqa
        // and tboy_cara.png.
        for (int i = 0; i < FACES.length; i++) {
            anim(i);
            image(FACES[i] + "_cara.png", 20, 20, FACE_COLORS[i]);
        }
        image("splash.png", 96, 40, 0xE0E0E0);
        image("portada.png", 128, 160, 0x204060);
        image("logo.png", 100, 26, 0xFFB700);
        selectionIcons();
        levels();
    }

    // ---- texts: 97 strings as DataOutputStream.writeUTF writes them

    static void texts() throws IOException {
        // Every slot starts as "-" because writeUTF throws on null; unused slots still hold their
        // index, so the reader can read by count.
        String[] t = new String[97];
        for (int i = 0; i < t.length; i++) {
            t[i] = "-";
        }
        t[0] = "Loading...";
        t[1] = "Play";
        t[2] = "Instructions";
        t[3] = "About";
        t[4] = "Exit";
        t[5] = "~";
        t[8] = "Sound on?";
        t[9] = "Draw lines between the dots. Close a box to own it and to play again."
            + "\nA chain of boxes in one turn takes health from your rival: empty it to win the round."
            + " Two rounds win the match."
            + "\nArrows move the cursor. Fire, then an arrow, picks a line; fire again draws it."
            + " Right soft key pauses."
            + "\nChains fill your gauge. When it is full, the left soft key starts your special.";
        // $VERSION$ and $SRL$ are tokens for the game to replace at run time.
        t[10] = "Dots Duel\nVersion $VERSION$\nSerial $SRL$\n\nA dots and boxes duel for two.";
        t[11] = "New game";
        t[12] = "Continue";
        t[13] = "Options";
        t[14] = "Are you sure?";
        t[15] = "More games";
        t[16] = "Special!";
        t[17] = "One player";
        t[18] = "Two players";
        t[19] = "Help";
        String[] names = {"T-Boy", "Sara", "Pochi", "Ninja", "Tank", "Mala"};
        String[] about = {"Brave kid", "Quick thinker", "Wild puppy", "Silent shadow", "Heavy robot", "Sly witch"};
        String[] power = {"Low", "Low", "High", "Medium", "High", "High"};
        String[] special = {"Curtain", "Curtain", "Wild lines", "Shadow", "Takeover", "Swap line"};
        // Four parallel blocks per character, so character i has its name at 20+i, description at
        // 49+i, power at 55+i and special at 61+i.
        for (int i = 0; i < 6; i++) {
            t[20 + i] = names[i];
            t[49 + i] = about[i];
            t[55 + i] = power[i];
            t[61 + i] = special[i];
        }
        t[26] = "Versus";
        t[27] = "Player 1";
        t[28] = "Player 2";
        t[29] = "Back";
        t[30] = "Yes";
        t[31] = "No";
        t[32] = "OK";
        t[33] = "Stage map";
        t[34] = "Pause";
        t[37] = "Chain";
        t[38] = "Player 1 wins!";
        t[39] = "Player 2 wins!";
        t[41] = "You lose!";
        t[42] = "Next round";
        t[43] = "Round";
        t[44] = "Tie! Last round";
        t[46] = "Quit to menu";
        t[47] = "Campaign";
        t[48] = "Go!";
        t[79] = "Profile";
        t[80] = "Power: ";
        t[81] = "Special: ";
        t[84] = "Board full!";
        t[86] = "Best chain";
        t[87] = "Boxes";
        t[88] = "Wins";
        t[89] = "P1";
        t[90] = "P2";
        t[91] = "CPU";
        t[92] = "Cancel";
        t[93] = "New rival unlocked!";
        t[94] = "Bigger boards in Versus!";
        t[95] = "All boards open!";
        t[96] = "Campaign complete!";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Each string is a two-byte length followed by modified UTF-8, so the file is just 97
        // records in a row.
        for (String s : t) {
            data.writeUTF(s);
        }
        write("t.dat", bytes.toByteArray());
    }

    // ---- fonts: height, gap, glyph count, then char, x, width per glyph, then an indexed PNG

    static void fonts() throws IOException {
        // Characters 32 to 126: the 95 printable ASCII glyphs, which fits the one-byte count
        // below.
        String ascii = "";
        for (char c = 32; c < 127; c++) {
            ascii += c;
        }
        font("fontMenu.ssf", new Font("DejaVu Sans", Font.BOLD, 9), ascii, 0xFFFFFF, 1);
        font("font_small.ssf", new Font("DejaVu Sans", Font.PLAIN, 9), ascii, 0xFFFFFF, 1);
        // Number fonts hold only the digits, with no gap, in each player's colour.
        font("ngreen.ssf", new Font("DejaVu Sans", Font.BOLD, 11), "0123456789", PLAYER0, 0);
        font("npink.ssf", new Font("DejaVu Sans", Font.BOLD, 11), "0123456789", PLAYER1, 0);
    }

    static void font(String name, Font font, String chars, int ink, int gap) throws IOException {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        // Trims two rows from the font's full height; drawing each glyph at baseline ascent − 1
        // lifts it one pixel, so one row is cut at the top and the rest at the bottom.
        int height = metrics.getAscent() + metrics.getDescent() - 2;
        int width = 0;
        // The strip width is the sum of advance widths, so glyphs sit side by side with no
        // padding.
        for (char c : chars.toCharArray()) {
            width += metrics.charWidth(c);
        }
        // Two-entry 1-bit palette: index 0 black and transparent (the last argument), index 1 the
        // ink; each byte cast keeps one 8-bit channel.
        IndexColorModel colors = new IndexColorModel(1, 2, new byte[] {0, (byte) (ink >> 16)},
            new byte[] {0, (byte) (ink >> 8)}, new byte[] {0, (byte) ink}, 0);
        BufferedImage strip = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, colors);
        Graphics2D g = strip.createGraphics();
        // Antialiasing is off because a binary image can hold only the two palette colours.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(new Color(ink));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Header bytes are height, gap and glyph count, one byte each.
        data.writeByte(height);
        data.writeByte(gap);
        data.writeByte(chars.length());
        int x = 0;
        for (char c : chars.toCharArray()) {
            g.drawString(String.valueOf(c), x, metrics.getAscent() - 1);
            // Per glyph: the char (2 bytes), its x in the strip as a short and its width as a
            // byte; x accumulates widths, so each offset is the sum of the widths before it.
            data.writeChar(c);
            data.writeShort(x);
            data.writeByte(metrics.charWidth(c));
            x += metrics.charWidth(c);
        }
        // The PNG goes into the same stream, right after the glyph table.
        ImageIO.write(strip, "png", data);
        write(name, bytes.toByteArray());
    }

    // ---- sprite sheets: regions, frames, timelines, [palettes], PNG

    static class Sheet {
        /**
         * Regions are {x, y, w, h}; frames are flat {region, x, y} triples; timelines are flat
         * {frame, ms} pairs.
         */
        List<int[]> regions = new ArrayList<>();
        List<int[]> frames = new ArrayList<>();
        List<int[]> timelines = new ArrayList<>();
        BufferedImage image;
        Graphics2D g;
        /**
         * Packing cursor: the next free x and y, and the tallest height placed so far in the
         * current row.
         */
        int nextX;
        int nextY;
        int rowHeight;

        Sheet(int width, int height) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            g = image.createGraphics();
        }

        /** A flat rectangle placed on the sheet; returns its region id. */
        int region(int w, int h, int color) {
            // A region that would run past the right edge starts a new row below the tallest
            // region of the current one.
            if (nextX + w > image.getWidth()) {
                nextX = 0;
                nextY += rowHeight;
                rowHeight = 0;
            }
            g.setColor(new Color(color));
            g.fillRect(nextX, nextY, w, h);
            // The id is the list index, so regions are numbered in placement order.
            regions.add(new int[] {nextX, nextY, w, h});
            nextX += w;
            rowHeight = Math.max(rowHeight, h);
            return regions.size() - 1;
        }

        /** Sets region id to a flat rectangle, filling skipped ids with 1x1 regions. */
        void regionAt(int id, int w, int h, int color) {
            // Black 1x1 fillers pad the list up to id, and the new region is then appended; it
            // lands at id only while no more than id regions exist, so callers give ids in rising
            // order, as tiles does from 0 to 31.
            while (regions.size() < id) {
                region(1, 1, 0x000000);
            }
            region(w, h, color);
        }

        /** Frame id made of parts {region, x, y}; skipped ids become empty frames. */
        void frame(int id, int... parts) {
            // Pads with empty frames and then sets the slot, so a later call with the same id
            // overwrites it.
            while (frames.size() <= id) {
                frames.add(new int[0]);
            }
            frames.set(id, parts);
        }

        /** Timeline id of keys {frame, milliseconds}; skipped ids show empty frame 25. */
        void timeline(int id, int... keys) {
            while (timelines.size() <= id) {
                timelines.add(new int[] {25, 100});
            }
            timelines.set(id, keys);
        }

        byte[] bytes(int[][] palettes) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // Counts and region values are single bytes; writeByte keeps the low 8 bits, so a
            // value such as the 128-wide top bar reads back correctly only as unsigned.
            data.writeByte(regions.size());
            for (int[] r : regions) {
                for (int v : r) {
                    data.writeByte(v);
                }
            }
            data.writeByte(frames.size());
            for (int[] f : frames) {
                // The part count is the array length / 3; offsets are signed shorts, so values
                // like −7 survive.
                data.writeByte(f.length / 3);
                for (int i = 0; i < f.length; i += 3) {
                    data.writeByte(f[i]);
                    data.writeShort(f[i + 1]);
                    data.writeShort(f[i + 2]);
                }
            }
            data.writeByte(timelines.size());
            for (int[] t : timelines) {
                // Each key is a frame number byte followed by a duration short.
                data.writeByte(t.length / 2);
                for (int i = 0; i < t.length; i += 2) {
                    data.writeByte(t[i]);
                    data.writeShort(t[i + 1]);
                }
            }
            // The palette block is written only when palettes are given: the palette count, the
            // entries per palette, then every entry as an int.
            if (palettes != null) {
                data.writeByte(palettes.length);
                // The entry count comes from palette 0, so every palette must have that same
                // length; anim gives 3 each.
                data.writeInt(palettes[0].length);
                for (int[] p : palettes) {
                    for (int c : p) {
                        data.writeInt(c);
                    }
                }
            }
            ImageIO.write(image, "png", data);
            return bytes.toByteArray();
        }
    }

    static void tiles() throws IOException {
        Sheet s = new Sheet(256, 128);
        s.regionAt(0, 19, 2, 0xB0C4DE);     // curtain line
        s.regionAt(1, 19, 19, 0x1E2A4A);    // background A
        s.regionAt(2, 19, 19, 0x14323C);    // background B, board
        s.regionAt(3, 19, 4, 0x5A6E96);     // bottom curtain edge
        s.regionAt(4, 19, 19, 0x1F4B58);    // playable box
        s.regionAt(5, 19, 20, 0x5A6E96);    // top curtain edge; its height is the top bar's
        s.regionAt(6, 128, 20, 0x303848);   // top bar
        s.g.setColor(new Color(0xE03030));  // health bars
        // Health bars and gauges are painted over region 6 at its recorded position, so they
        // become pixels of the top bar, not regions of their own.
        int bar = s.regions.get(6)[0];
        int barY = s.regions.get(6)[1];
        s.g.fillRect(bar + 22, barY + 17, 35, 3);
        s.g.fillRect(bar + 71, barY + 17, 35, 3);
        s.g.setColor(new Color(PLAYER0));   // gauges
        s.g.fillRect(bar + 36, barY + 2, 17, 3);
        s.g.setColor(new Color(PLAYER1));
        s.g.fillRect(bar + 74, barY + 2, 17, 3);
        s.regionAt(9, 15, 3, 0x3C6E7A);     // free horizontal segment
        s.regionAt(10, 3, 15, 0x3C6E7A);    // free vertical segment
        s.regionAt(11, 15, 3, PLAYER0);
        s.regionAt(12, 3, 15, PLAYER0);
        s.regionAt(13, 15, 3, PLAYER1);
        s.regionAt(14, 3, 15, PLAYER1);
        s.regionAt(15, 15, 3, 0xD0D0D0);    // preset horizontal segment
        s.regionAt(16, 3, 15, 0xD0D0D0);    // preset vertical segment
        s.regionAt(17, 15, 3, 0xFFFFFF);
        s.regionAt(18, 3, 15, 0xFFFFFF);
        s.regionAt(19, 9, 9, PLAYER0);      // cursors
        s.regionAt(20, 9, 9, PLAYER1);
        s.regionAt(21, 3, 3, PLAYER0);      // free-direction ticks
        s.regionAt(22, 3, 3, PLAYER1);
        s.regionAt(23, 3, 3, 0x808080);     // no move here
        s.regionAt(24, 7, 7, 0x202020);     // win slots
        s.regionAt(25, 7, 7, PLAYER0);
        s.regionAt(26, 7, 7, PLAYER1);
        s.regionAt(27, 17, 13, 0x7A4A00);   // menu highlight band
        s.regionAt(28, 5, 5, 0xF0F0F0);     // dot
        s.regionAt(29, 7, 7, 0xFFFF00);     // special ready
        s.regionAt(30, 128, 2, 0xB0C4DE);   // stage map border
        s.regionAt(31, 8, 5, 0x14323C);     // menu layout measure
        // cursor insides, so the cursor reads as a ring
        s.g.setColor(new Color(0x000000, true));
        s.g.setComposite(java.awt.AlphaComposite.Clear);
        for (int r = 19; r <= 20; r++) {
            int[] reg = s.regions.get(r);
            s.g.fillRect(reg[0] + 2, reg[1] + 2, 5, 5);
        }
        s.g.setComposite(java.awt.AlphaComposite.SrcOver);

        // Offsets centre each segment on its anchor point: a 15x3 horizontal part at (−7, −1)
        // spans −7..7 across and −1..1 down.
        s.frame(1, 11, -7, -1);
        s.frame(2, 12, -1, -7);
        s.frame(3, 13, -7, -1);
        s.frame(4, 14, -1, -7);
        s.frame(5, 17, -7, -1);
        s.frame(6, 18, -1, -7);
        s.frame(7, 19, -4, -4);
        s.frame(8, 20, -4, -4);
        // Tick offsets in the order up, right, down, left; frames 9–12 use player 0's tick and
        // frames 13–16 player 1's.
        int[][] ticks = {{-1, -8}, {6, -1}, {-1, 6}, {-8, -1}};
        for (int d = 0; d < 4; d++) {
            s.frame(9 + d, 21, ticks[d][0], ticks[d][1]);
            s.frame(13 + d, 22, ticks[d][0], ticks[d][1]);
        }
        s.frame(17, 23, -1, -1);
        s.frame(18, 24, 0, 0);
        s.frame(19, 25, 0, 0);
        s.frame(20, 31, 0, 0);
        s.frame(21, 6, -64, 0);
        s.frame(22, 26, 0, 0);
        s.frame(23, 27, 0, -7);
        s.frame(24, 29, -3, 1);
        // Setting frame 60 pads frames 25–59 with empty frames, which leaves frame 25 empty.
        s.frame(60, 30, 0, 9);

        // The even timelines from 2 to 8 show a white segment for 150 ms and then a player's
        // coloured one; e.g. timeline 2 shows frame 5, then frame 1 (player 0 horizontal).
        s.timeline(2, 5, 150, 1, 100);
        s.timeline(3, 1, 100);
        s.timeline(4, 6, 150, 2, 100);
        s.timeline(5, 2, 100);
        s.timeline(6, 5, 150, 3, 100);
        s.timeline(7, 3, 100);
        s.timeline(8, 6, 150, 4, 100);
        s.timeline(9, 4, 100);
        s.timeline(12, 18, 100);
        s.timeline(13, 19, 100);
        s.timeline(14, 22, 100);
        s.timeline(17, 23, 100);
        s.timeline(19, 7, 100);
        s.timeline(25, 8, 100);
        // Timelines 20–23 and 26–29 show each player's tick for one direction.
        for (int d = 0; d < 4; d++) {
            s.timeline(20 + d, 9 + d, 100);
            s.timeline(26 + d, 13 + d, 100);
        }
        s.timeline(24, 17, 100);
        s.timeline(30, 17, 100);
        // Alternates frame 24 and the empty frame 25 every 250 ms, so the special-ready mark
        // blinks.
        s.timeline(31, 24, 250, 25, 250);
        // null means no palette block is written.
        write("tiles.lqa", s.bytes(null));
    }

    static void diamonds() throws IOException {
        // Three 15x15 regions fit side by side in the 64-pixel width; each timeline flashes white
        // for 120 ms before the player's colour.
        Sheet s = new Sheet(64, 16);
        s.region(15, 15, PLAYER0);
        s.region(15, 15, PLAYER1);
        s.region(15, 15, 0xFFFFFF);
        s.frame(0, 0, 2, 2);
        s.frame(1, 1, 2, 2);
        s.frame(2, 2, 2, 2);
        s.timeline(0, 2, 120, 0, 100);
        s.timeline(1, 2, 120, 1, 100);
        write("diamonds.lqa", s.bytes(null));
    }

    /** A figure in three palette entries, 0 clear, 1 body, 2 dark; the palette block lists them by index, palette 1 with another body. */
    static void anim(int face) throws IOException {
        // Three-entry palette: index 0 transparent (the last argument), 1 the face colour, 2 dark
        // grey.
        IndexColorModel colors = new IndexColorModel(8, 3, new byte[] {0, (byte) (FACE_COLORS[face] >> 16), 0x20},
            new byte[] {0, (byte) (FACE_COLORS[face] >> 8), 0x20}, new byte[] {0, (byte) FACE_COLORS[face], 0x20}, 0);
        Sheet s = new Sheet(64, 48);
        // The default ARGB image is replaced before any region is drawn, because region() paints
        // through s.g; fills then map to the nearest palette colour.
        s.image = new BufferedImage(64, 48, BufferedImage.TYPE_BYTE_INDEXED, colors);
        s.g = s.image.createGraphics();
        int body = s.region(20, 36, FACE_COLORS[face]);
        int arm = s.region(14, 5, FACE_COLORS[face]);
        int eye = s.region(4, 4, 0x202020);
        // Frames 0 and 1 share the body and eye, and frame 1 adds the arm; frames 2 and 3 place
        // the figure right of the anchor, with frame 3 four pixels lower.
        s.frame(0, body, -30, -36, eye, -16, -30);
        s.frame(1, body, -30, -36, eye, -16, -30, arm, -10, -24);
        s.frame(2, body, 10, -36, eye, 12, -30);
        s.frame(3, body, 12, -32, eye, 14, -26);
        // Timeline 0 holds frame 0 for 1500 ms and frame 1 for 3100 ms; timeline 1 holds frames 2
        // and 3 for 2200 ms and 2400 ms.
        s.timeline(0, 0, 1500, 1, 3100);
        s.timeline(1, 2, 2200, 3, 2400);
        // Entries follow palette index order; palette 1 differs only at index 1, where the face's
        // alternate colour replaces the body colour.
        int[][] palettes = {{0, FACE_COLORS[face], 0x202020}, {0, ALT_COLORS[face], 0x202020}};
        write(FACES[face] + "_anim.lqa", s.bytes(palettes));
    }

    // ---- images

    static void image(String name, int w, int h, int color) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(color));
        g.fillRect(0, 0, w, h);
        ImageIO.write(image, "png", new File(out, name));
    }

    /** 20x20 icons, 3 columns, 6 rows: rows 0-1 the six faces, rows 2-3 the same beaten, row 4 column 1 locked. */
    static void selectionIcons() throws IOException {
        // 60x120 gives 3 columns × 6 rows of 20 px cells, each icon an 18x18 fill inset one pixel.
        // Face 4 sits in column 1, row 1, at (21, 21), and its beaten icon 40 px lower at (21,
        // 61).
        BufferedImage image = new BufferedImage(60, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(FACE_COLORS[i]));
            g.fillRect(i % 3 * 20 + 1, i / 3 * 20 + 1, 18, 18);
            g.setColor(new Color(ALT_COLORS[i]));
            g.fillRect(i % 3 * 20 + 1, 40 + i / 3 * 20 + 1, 18, 18);
        }
        g.setColor(new Color(0x606060));
        // Row 4, column 1; the rest of rows 4 and 5 stay black.
        g.fillRect(21, 81, 18, 18);
        ImageIO.write(image, "png", new File(out, "caras_seleccion.png"));
    }

    // ---- levels: N.dts in DotsBoard's layout

    /**
     * A level drawn as text, (2n+1) lines of (2n+1) chars: dots at even places, '-' and '|' a
     * free segment, '=' and '!' a preset one, a space no segment.
     */
    static final String[][] LEVELS = {
        full(3), full(4), holed(4, 1, 1), full(5), preset(5), full(6), holed(6, 2, 2),
        preset(6), holed(5, 0, 3), full(4), preset(4), holed(6, 4, 0), preset(3), full(5), holed(6, 0, 0)};

    /**
     * Even rows alternate dots and horizontal segments, odd rows vertical segments and box spaces;
     * full(1) gives ".-.", "| |", ".-.".
     */
    static String[] full(int n) {
        String[] art = new String[2 * n + 1];
        for (int r = 0; r < art.length; r++) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < art.length; c++) {
                line.append(r % 2 == 0 ? (c % 2 == 0 ? '.' : '-') : (c % 2 == 0 ? '|' : ' '));
            }
            art[r] = line.toString();
        }
        return art;
    }

    /** A full grid less the 2x2 block of boxes at (x, y): its inner segments are left off. */
    static String[] holed(int n, int x, int y) {
        // Box (x, y) sits at row 2y+1, column 2x+1. The four blanked chars are the segments inside
        // the 2x2 block, so holed(4, 1, 1) blanks [4][3], [4][5], [3][4] and [5][4], and the
        // block's outer border stays free.
        String[] art = full(n);
        char[][] a = chars(art);
        a[2 * y + 2][2 * x + 1] = ' ';
        a[2 * y + 2][2 * x + 3] = ' ';
        a[2 * y + 1][2 * x + 2] = ' ';
        a[2 * y + 3][2 * x + 2] = ' ';
        return strings(a);
    }

    /** A full grid with some segments preset on the diagonal. */
    static String[] preset(int n) {
        char[][] a = chars(full(n));
        // i steps by 2, so for n = 5 the boxes (0, 0), (2, 2) and (4, 4) get a preset top ('=')
        // and a preset left side ('!').
        for (int i = 0; i < n; i += 2) {
            a[2 * i][2 * i + 1] = '=';
            a[2 * i + 1][2 * i] = '!';
        }
        return strings(a);
    }

    static char[][] chars(String[] art) {
        char[][] a = new char[art.length][];
        for (int i = 0; i < art.length; i++) {
            a[i] = art[i].toCharArray();
        }
        return a;
    }

    static String[] strings(char[][] a) {
        String[] art = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            art[i] = new String(a[i]);
        }
        return art;
    }

    static void levels() throws IOException {
        for (int level = 0; level < LEVELS.length; level++) {
            String[] art = LEVELS[level];
            // Art has 2n+1 lines, so halving gives n boxes per side.
            int n = art.length / 2;
            // One mask per box row for vertical segments, bit x for dot column x (0..n), and one
            // per box column for horizontal segments, bit y; the largest n here is 6, which uses 7
            // of the 16 bits.
            short[] vertLines = new short[n];
            short[] vertEdges = new short[n];
            short[] horizLines = new short[n];
            short[] horizEdges = new short[n];
            for (int y = 0; y < n; y++) {
                for (int x = 0; x <= n; x++) {
                    char c = art[2 * y + 1].charAt(2 * x);
                    // Any non-space char marks a segment in the line mask; only the preset char
                    // also sets the edge mask.
                    if (c != ' ') {
                        vertLines[y] |= 1 << x;
                    }
                    if (c == '!') {
                        vertEdges[y] |= 1 << x;
                    }
                }
            }
            for (int x = 0; x < n; x++) {
                for (int y = 0; y <= n; y++) {
                    char c = art[2 * y].charAt(2 * x + 1);
                    if (c != ' ') {
                        horizLines[x] |= 1 << y;
                    }
                    if (c == '=') {
                        horizEdges[x] |= 1 << y;
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // Width and height are both n, since every grid here is square.
            data.writeByte(n);
            data.writeByte(n);
            // Line and edge masks are interleaved: all vertical pairs first, then all horizontal
            // pairs.
            for (int i = 0; i < n; i++) {
                data.writeShort(vertLines[i]);
                data.writeShort(vertEdges[i]);
            }
            for (int i = 0; i < n; i++) {
                data.writeShort(horizLines[i]);
                data.writeShort(horizEdges[i]);
            }
            // One byte per cell of an (n+2)×(n+2) grid, each written as −1 (0xFF).
            for (int i = 0; i < (n + 2) * (n + 2); i++) {
                data.writeByte(-1);
            }
            // File names count from 1: LEVELS[0] becomes 1.dts.
            write((level + 1) + ".dts", bytes.toByteArray());
        }
    }

    static void write(String name, byte[] data) throws IOException {
        // try-with-resources closes the file even if the write throws.
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            file.write(data);
        }
    }
}
