package unnamed;

import com.lemonquest.dots.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DotsCanvas extends Canvas {
    private boolean running;
    public long now;
    private long startTime;
    public boolean soundOn = true;
    public int screenState;
    public int nextState;
    public int phase;
    public boolean cheatEnabled = false;
    public byte cheatIndex = 0;
    public KeyQueue keys;
    public Screens views;
    private GameMIDlet midlet;
    public Random random;
    public int highlightRow = -1;
    public int highlightCol = -1;
    private Image buffer;
    public String[] texts;
    public String[] menuItems;
    public String[] pendingItems;
    public String moreGamesUrl;
    public long deadline = 0L;
    public long keyRepeatUntil;
    public long keyPressTime;
    public int selected = 0;
    public int pendingSelected = -1;
    public int itemCount;
    private boolean loaded;
    public byte[] cellX;
    public byte[] cellY;
    public int zoomX;
    public int zoomY;
    public byte flags;
    public int moveKind;
    public byte[] health;
    public byte[] score;
    public byte[] wins;
    public byte[] chain;
    public short[] gain;
    public short[] loss;
    public byte[] playerStatus;
    public String[] playerNames;
    public byte[] playerType;
    public byte[] sharedTypes;
    public int turn;
    public long[] statusUntil;
    public long[] statusSince;
    public long lastActionTime;
    public int fadeLevel;
    public int fadeCount;
    public boolean pieceMoved;
    public byte[] bestChain = null;
    public int winner = -1;
    public int loser = -1;
    public boolean rematch = false;
    public int roundCount = 0;
    public boolean turnDone;
    public int fadeAlpha = 128;
    public int mode;
    public boolean campaign = false;
    public short level = 0;
    public boolean levelUp = false;
    public int unlockedLevels = 2;
    public int boardSize = 6;
    public boolean unlockedNew = false;
    public byte[] effectX;
    public byte[] effectY;
    public byte[] effectOwner;
    public long[] effectTime;
    public byte[] markX;
    public byte[] markY;
    public byte[] markFlags;
    public long[] markTime;
    public boolean overlayShown;
    public byte savedX;
    public byte savedY;
    public boolean undoing = false;
    private short[] bestMove;
    public boolean[] waiting;
    // Entries are {x, y, kind}, kind 0 for a horizontal line and 1 for a vertical one.
    public int[][] visited;
    public int visitCount;
    public int reachCount;
    public int[] bestPlace;
    public int stalls;
    public static int maxLevel = 6;
    public int textScroll = 0;
    public int parsePos;

    public DotsCanvas(GameMIDlet midlet) {
        this.setFullScreenMode(true);
        this.buffer = Image.createImage(128, 160);
        this.midlet = midlet;
        this.views = new Screens(this);
        this.keys = new KeyQueue();
        this.random = new Random(System.currentTimeMillis());
        this.views.loadAssets(0);
        this.loadTexts();
        this.loadProgress();
        this.deadline = System.currentTimeMillis() + 2500L;
        this.lastActionTime = System.currentTimeMillis();
        this.screenState = 0;
    }

    private void loadTexts() {
        this.texts = null;
        System.gc();
        this.texts = Storage.decodeTexts(this.views.resources.openStream("t.dat"), 97);
        this.texts[10] = Storage.replaceToken(this.texts[10], "$SRL$", "LQSAX6001");
        this.texts[10] = Storage.replaceToken(this.texts[10], "$VERSION$", this.midlet.getAppProperty("MIDlet-Version"));

        try {
            if (this.moreGamesUrl != null && (this.moreGamesUrl.equals("") || this.moreGamesUrl.length() <= 1)) {
                this.moreGamesUrl = null;
            }

            this.moreGamesUrl = this.midlet.getAppProperty("URL_ECAP_GMG");
        } catch (Exception e) {
            this.moreGamesUrl = null;
        }
    }

    private void loadProgress() {
        DataInputStream recordIn;
        try {
            recordIn = new DataInputStream(Storage.openRecord("dotsgame"));
            String data = recordIn.readUTF();
            this.parsePos = 0;
            this.level = (short) Integer.parseInt(this.nextToken(data));
            this.playerType = new byte[2];
            this.playerType[0] = (byte) Integer.parseInt(this.nextToken(data));
            this.unlockedLevels = Integer.parseInt(this.nextToken(data));
            this.boardSize = Integer.parseInt(this.nextToken(data));
            this.loaded = true;
        } catch (Exception e) {
            System.out.println("Error loading data game!!!!");
            this.loaded = false;
        }

    }

    private void saveProgress() {
        System.out.println("\n Saving  \n");

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(bytes);
            StringBuffer out = new StringBuffer("");
            out.append(this.level);
            out.append("#");
            out.append(this.playerType[0]);
            out.append("#");
            out.append(this.unlockedLevels);
            out.append("#");
            out.append(this.boardSize);
            out.append("#");
            writer.writeUTF(out.toString());
            Storage.saveRecord("dotsgame", bytes);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error saving!!");
        }
    }

    private String nextToken(String input) {
        if (input == null) {
            return "0";
        } else {
            String token;
            for (token = ""; input.charAt(this.parsePos) != '#'; ++this.parsePos) {
                token = token + input.charAt(this.parsePos);
            }

            ++this.parsePos;
            return token;
        }
    }

    private int randomInt(int range) {
        return Math.abs(this.random.nextInt()) % range;
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }

    }

    private void setPendingMenu(int kind) {
        switch (kind) {
            case 0:
                this.pendingItems = new String[]{this.texts[1], this.texts[19], this.texts[3], this.texts[4]};
                this.highlightRow = 0;
                this.highlightCol = -1;
                break;
            case 4:
                this.pendingItems = new String[]{this.texts[12], this.texts[11]};
                break;
            case 6:
                this.pendingItems = new String[]{this.texts[47], this.texts[26], this.texts[29]};
                break;
            case 7:
                this.pendingItems = new String[]{this.texts[2], this.texts[29]};
                this.highlightRow = 0;
                this.highlightCol = -1;
                break;
            case 8:
                this.pendingItems = new String[]{this.texts[20], this.texts[21], this.texts[22], this.texts[23], this.texts[24], this.texts[25]};
                this.highlightRow = -1;
                this.highlightCol = 3;
                break;
            case 10:
                this.pendingItems = new String[]{this.texts[12], this.texts[11], this.texts[29]};
                break;
            case 11:
                this.pendingItems = new String[]{this.texts[17], this.texts[18], this.texts[29]};
        }

        this.pendingSelected = 0;
    }

    private void setMenu(int kind) {
        switch (kind) {
            case 0:
                this.menuItems = new String[]{this.texts[1], this.texts[19], this.texts[3], this.texts[4]};
                this.highlightRow = 0;
                this.highlightCol = -1;
                break;
            case 1:
                this.views.smallFont.wrap(this.texts[9].toCharArray(), 102);
                this.menuItems = new String[]{this.texts[2]};
                this.textScroll = 0;
                this.highlightRow = -1;
                this.highlightCol = 3;
                break;
            case 2:
                this.views.smallFont.wrap(this.texts[10].toCharArray(), 102);
                this.menuItems = new String[]{this.texts[3]};
                this.textScroll = 0;
                this.highlightRow = -1;
                this.highlightCol = 3;
                break;
            case 3:
                this.menuItems = new String[]{this.texts[12], this.texts[13]};
                this.highlightRow = 0;
                this.highlightCol = 3;
                break;
            case 4:
                this.menuItems = new String[]{this.texts[12], this.texts[11]};
                break;
            case 6:
                this.menuItems = new String[]{this.texts[47], this.texts[26], this.texts[29]};
                break;
            case 7:
                this.menuItems = new String[]{this.texts[2], this.texts[29]};
                this.highlightRow = 0;
                this.highlightCol = -1;
                break;
            case 8:
                this.menuItems = new String[]{this.texts[20], this.texts[21], this.texts[22], this.texts[23], this.texts[24], this.texts[25]};
                this.highlightRow = -1;
                this.highlightCol = 3;
                break;
            case 9:
                this.menuItems = new String[]{this.texts[12], this.texts[2], this.texts[46]};
                break;
            case 10:
                this.menuItems = new String[]{this.texts[12], this.texts[11], this.texts[29]};
                break;
            case 11:
                this.menuItems = new String[]{this.texts[17], this.texts[18], this.texts[29]};
        }

        if (kind != 3) {
            this.selected = 0;
            this.itemCount = this.menuItems.length;
        }

    }

    private int indexOfItem(String[] items, String substring) {
        for (int i = 0; i < this.itemCount; ++i) {
            if (items[i].indexOf(substring) != -1) {
                return i;
            }
        }

        return -1;
    }

    private void openMenu() {
        this.setLoading(true);
        this.views.setProgressMax(10);
        this.views.loadAssets(11);
        this.views.loadAssets(1);
        this.views.loadAssets(14);
        this.screenState = 3;
        this.keys.pop();
        this.highlightRow = 0;
        this.highlightCol = -1;
        this.selected = 0;
    }

    // Typing the cheat sequence unlocks every level and the largest board.
    private void checkCheat(char key) {
        System.out.println(key);
        if (key == "130605".charAt(this.cheatIndex)) {
            ++this.cheatIndex;
        } else {
            this.cheatIndex = 0;
        }

        if (this.cheatIndex == "130605".length()) {
            this.cheatEnabled = true;
            System.out.println("Dios");
            this.cheatIndex = 0;
            this.unlockedLevels = maxLevel;
            this.boardSize = 16;
        }

    }

    private void dispatchKey(char key, int keyKind) {
        if (keyKind == 0) {
            switch (this.phase) {
                case 0:
                    this.handleGameKey(key);
                    break;
                case 1:
                    this.handlePlacementKey(key);
            }

            switch (key) {
                case '1':
                    if (this.cheatEnabled) {
                        this.phase = 0;
                        this.gain[this.turn] = 100;
                        return;
                    }
                    break;
                case '3':
                    if (this.cheatEnabled) {
                        this.phase = 0;
                        this.gain[otherPlayer(this.turn)] = 100;
                    }
                    break;
                case '7':
                    System.out.println("lineas quedan: " + this.views.board.pendingMoves);
                    return;
            }
        }

    }

    private void handleGameKey(char key) {
        switch (key) {
            case '\u0000':
                if (this.totalScore(this.turn) >= 100) {
                    this.deadline = System.currentTimeMillis() + 500L;
                    this.phase = 6;
                    this.highlightRow = -1;
                    this.highlightCol = -1;
                }
                break;
            case '\u0001':
                this.views.loadAssets(11);
                this.views.loadAssets(14);
                this.setMenu(9);
                this.screenState = 17;
                this.highlightRow = 0;
                this.highlightCol = 3;
                break;
            case '\u0002':
            case '5':
                if (this.flags != 0) {
                    if (this.waiting[this.turn] && this.playerType[this.turn] == 0) {
                        this.pieceMoved = false;
                        if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 1)) {
                            this.moveKind = 1;
                            this.prepareMove();
                            this.applyMarks();
                            this.applyEffects(false);
                            this.expireEffects();
                            if (this.tryPlace(this.cellX[this.turn], this.cellY[this.turn], this.moveKind)) {
                                this.pieceMoved = true;
                            }
                        }

                        if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 3)) {
                            this.moveKind = 3;
                            this.prepareMove();
                            this.applyMarks();
                            this.applyEffects(false);
                            this.expireEffects();
                            if (this.tryPlace(this.cellX[this.turn], this.cellY[this.turn], this.moveKind)) {
                                this.pieceMoved = true;
                            }
                        }

                        if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 4)) {
                            this.moveKind = 4;
                            this.prepareMove();
                            this.applyMarks();
                            this.applyEffects(false);
                            this.expireEffects();
                            if (this.tryPlace(this.cellX[this.turn], this.cellY[this.turn], this.moveKind)) {
                                this.pieceMoved = true;
                            }
                        }

                        if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 2)) {
                            this.moveKind = 2;
                            this.prepareMove();
                            this.applyMarks();
                            this.applyEffects(false);
                            this.expireEffects();
                            if (this.tryPlace(this.cellX[this.turn], this.cellY[this.turn], this.moveKind)) {
                                this.pieceMoved = true;
                            }
                        }

                        this.waiting[this.turn] = false;
                        if (!this.pieceMoved) {
                            if (this.chain[this.turn] > 0) {
                                this.applyDamage();
                                this.applyGain();
                                this.beginPlacement();
                            } else if (this.waiting[this.turn] && this.playerType[this.turn] == 1) {
                                this.waiting[this.turn] = false;
                                this.setStatus(1, this.turn);
                                this.phase = 0;
                            } else {
                                this.switchTurn();
                            }
                        } else {
                            this.setStatus(1, this.turn);
                            this.phase = 0;
                        }

                        if (this.views.board.isComplete()) {
                            this.lastActionTime = System.currentTimeMillis();
                            this.deadline = System.currentTimeMillis() + 500L;
                            this.turnDone = true;
                            this.applyDamage();
                            this.applyGain();
                            this.beginPlacement();
                        }

                        this.views.board.refresh();
                        break;
                    }

                    if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 1)) {
                        this.moveKind = 1;
                    } else if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 2)) {
                        this.moveKind = 2;
                    } else if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 3)) {
                        this.moveKind = 3;
                    } else {
                        this.moveKind = 4;
                    }

                    this.phase = 1;
                    this.highlightRow = -1;
                    this.highlightCol = 5;
                }
                break;
            case '\u0003':
            case '4':
                if (this.cellX[this.turn] > 0 && this.views.board.isPlayable(this.cellX[this.turn] - 1, this.cellY[this.turn])) {
                    --this.cellX[this.turn];
                    if (this.soundOn) {
                    }
                }
                break;
            case '\u0004':
            case '6':
                if (this.cellX[this.turn] < this.views.board.columns && this.views.board.isPlayable(this.cellX[this.turn] + 1, this.cellY[this.turn])) {
                    ++this.cellX[this.turn];
                    if (this.soundOn) {
                    }
                }
                break;
            case '\u0005':
            case '2':
                if (this.cellY[this.turn] > 0 && this.views.board.isPlayable(this.cellX[this.turn], this.cellY[this.turn] - 1)) {
                    --this.cellY[this.turn];
                    if (this.soundOn) {
                    }
                }
                break;
            case '\u0006':
            case '8':
                if (this.cellY[this.turn] < this.views.board.rows && this.views.board.isPlayable(this.cellX[this.turn], this.cellY[this.turn] + 1)) {
                    ++this.cellY[this.turn];
                    if (this.soundOn) {
                    }
                }
                break;
            default:
                break;
        }

        this.lastActionTime = System.currentTimeMillis();
        this.computeFlags(this.cellX[this.turn], this.cellY[this.turn]);
    }

    private void handlePlacementKey(char key) {
        switch (key) {
            case '\u0000':
            case '\u0002':
            case '5':
                this.prepareMove();
                this.applyMarks();
                this.applyEffects(false);
                this.expireEffects();
                if (this.tryPlace(this.cellX[this.turn], this.cellY[this.turn], this.moveKind)) {
                    this.setStatus(1, this.turn);
                    this.phase = 0;
                } else if (this.chain[this.turn] > 0) {
                    this.applyDamage();
                    this.applyGain();
                    this.beginPlacement();
                    if (this.waiting[this.turn] && this.playerType[this.turn] == 1) {
                        this.waiting[this.turn] = false;
                        this.setStatus(1, this.turn);
                        this.phase = 0;
                    }

                    if (this.health[0] <= 0 && !this.rematch) {
                        this.health[0] = 0;
                        this.gain[1] = 0;
                        System.out.println("Estado3: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[1];
                        this.loser = 1;
                        ++this.roundCount;
                    } else if (this.health[1] <= 0 && !this.rematch) {
                        this.health[1] = 0;
                        this.gain[0] = 0;
                        System.out.println("Estado4: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[0];
                        this.loser = 0;
                        ++this.roundCount;
                    }
                } else if (this.waiting[this.turn] && this.playerType[this.turn] == 1) {
                    this.waiting[this.turn] = false;
                    this.setStatus(1, this.turn);
                    this.phase = 0;
                } else {
                    this.switchTurn();
                }

                this.highlightRow = -1;
                this.highlightCol = 4;
                if (this.views.board.isComplete()) {
                    this.lastActionTime = System.currentTimeMillis();
                    this.deadline = System.currentTimeMillis() + 500L;
                    this.turnDone = true;
                    this.applyDamage();
                    this.applyGain();
                    this.beginPlacement();
                    if (this.health[0] <= 0 && !this.rematch) {
                        this.health[0] = 0;
                        this.gain[1] = 0;
                        System.out.println("Estado3: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[1];
                        this.loser = 1;
                        ++this.roundCount;
                    } else if (this.health[1] <= 0 && !this.rematch) {
                        this.health[1] = 0;
                        this.gain[0] = 0;
                        System.out.println("Estado4: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[0];
                        this.loser = 0;
                        ++this.roundCount;
                    }
                }

                this.views.board.refresh();
                break;
            case '\u0001':
                this.phase = 0;
                this.highlightRow = -1;
                this.highlightCol = 4;
                break;
            case '\u0003':
            case '4':
                if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 4)) {
                    this.moveKind = 4;
                }
                break;
            case '\u0004':
            case '6':
                if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 2)) {
                    this.moveKind = 2;
                }
                break;
            case '\u0005':
            case '2':
                if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 1)) {
                    this.moveKind = 1;
                }
                break;
            case '\u0006':
            case '8':
                if (this.canMove(this.cellX[this.turn], this.cellY[this.turn], 3)) {
                    this.moveKind = 3;
                }
                break;
            default:
                break;
        }

        this.computeFlags(this.cellX[this.turn], this.cellY[this.turn]);
    }

    private void applyGain() {
        this.gain[this.turn] += 5 * this.chain[this.turn];
        this.loss[this.turn] -= 5 * this.chain[this.turn];
        this.gain[otherPlayer(this.turn)] += 5 * this.chain[this.turn] / 2;
        this.loss[otherPlayer(this.turn)] -= 5 * this.chain[this.turn] / 2;
    }

    private void applyDamage() {
        this.health[otherPlayer(this.turn)] -= 2 * this.chain[this.turn];
        if (this.health[otherPlayer(this.turn)] < 0) {
            this.health[otherPlayer(this.turn)] = 0;
        }

    }

    private void updateHealthStatus(int player) {
        if (this.playerStatus[player] == 0 || this.playerStatus[player] == 3 || this.playerStatus[player] == 4) {
            if (this.health[player] <= 25) {
                this.playerStatus[player] = 4;
            } else if (this.health[player] <= 50) {
                this.playerStatus[player] = 3;
            } else {
                this.playerStatus[player] = 0;
            }
        }

    }

    private void updateStatuses() {
        for (int i = 0; i < 2; ++i) {
            if (System.currentTimeMillis() > this.statusUntil[i]) {
                this.setStatus(0, i);
                this.updateHealthStatus(i);
            }
        }

    }

    private void setStatus(int status, int forPlayer) {
        this.playerStatus[forPlayer] = (byte) status;
        this.statusSince[forPlayer] = System.currentTimeMillis();
        this.statusUntil[forPlayer] = System.currentTimeMillis() + 2500L;
        this.updateHealthStatus(forPlayer);
    }

    public final boolean hasFlag(int flagBit) {
        return (this.flags >> flagBit & 1) == 1;
    }

    private void addFlag(int flagBit) {
        this.flags |= 1 << flagBit;
    }

    private void computeFlags(int cellX, int cellY) {
        this.flags = 0;

        for (int dir = 1; dir <= 4; ++dir) {
            if (this.canMove(cellX, cellY, dir)) {
                this.addFlag(dir);
            }
        }

    }

    // Directions: 1 up, 2 right, 3 down, anything else left.
    private boolean canMove(int cellX, int cellY, int dir) {
        switch (dir) {
            case 1:
                if (cellY > 0) {
                    return this.views.board.hasVertLine(cellX, cellY - 1) && !this.views.board.hasVertMark(cellX, cellY - 1)
                            && !this.views.board.hasVertEdge(cellX, cellY - 1) && !this.hasMark(cellX, cellY - 1, 3);
                }
                break;
            case 2:
                if (cellX < this.views.board.columns) {
                    return this.views.board.hasHorizLine(cellX, cellY) && !this.views.board.hasHorizMark(cellX, cellY)
                            && !this.views.board.hasHorizEdge(cellX, cellY) && !this.hasMark(cellX, cellY, 2);
                }
                break;
            case 3:
                if (cellY < this.views.board.rows) {
                    return this.views.board.hasVertLine(cellX, cellY) && !this.views.board.hasVertMark(cellX, cellY)
                            && !this.views.board.hasVertEdge(cellX, cellY) && !this.hasMark(cellX, cellY, 3);
                }
                break;
            default:
                if (cellX > 0) {
                    return this.views.board.hasHorizLine(cellX - 1, cellY) && !this.views.board.hasHorizMark(cellX - 1, cellY)
                            && !this.views.board.hasHorizEdge(cellX - 1, cellY) && !this.hasMark(cellX - 1, cellY, 2);
                }
                break;
        }

        return false;
    }

    public final void hideNotify() {
        this.midlet.pauseApp();
    }

    public final void showNotify() {
        this.midlet.pauseApp();
    }

    private void processInput() {
        while (this.keys.pending) {
            char key = this.keys.next();
            switch (this.phase) {
                case 0:
                case 1:
                case 3:
                case 4:
                    this.dispatchKey(key, this.keys.keyKind);
                default:
                    this.keys.pop();
            }
        }

    }

    public final int randomBetween(int min, int max) {
        return Math.abs(this.random.nextInt()) % (max - min + 1) + min;
    }

    public static int interpolate(int from, int to, long elapsed, long duration) {
        return elapsed <= 0L ? from : (elapsed >= duration ? to : (int) (from + elapsed * 100L / duration * (to - from) / 100L));
    }

    public static final int hsvToRgb(int hue, int sat, int val) {
        int[] cs = new int[3];
        if (sat == 0) {
            cs[0] = val * 255 / 100;
            cs[1] = val * 255 / 100;
            cs[2] = val * 255 / 100;
        } else {
            if (hue == 360) {
                hue = 0;
            }

            int scaledHue = hue * 100 / 60;
            int sectorBase = hue / 60 * 100;
            int fraction = scaledHue - sectorBase;
            int low = val * (100 - sat) / 100;
            int falling = val * (100 - sat * fraction / 100) / 100;
            int rising = val * (100 - sat * (100 - fraction) / 100) / 100;
            switch (sectorBase / 100) {
                case 0:
                    cs[0] = val * 255 / 100;
                    cs[1] = rising * 255 / 100;
                    cs[2] = low * 255 / 100;
                    break;
                case 1:
                    cs[0] = falling * 255 / 100;
                    cs[1] = val * 255 / 100;
                    cs[2] = low * 255 / 100;
                    break;
                case 2:
                    cs[0] = low * 255 / 100;
                    cs[1] = val * 255 / 100;
                    cs[2] = rising * 255 / 100;
                    break;
                case 3:
                    cs[0] = low * 255 / 100;
                    cs[1] = falling * 255 / 100;
                    cs[2] = val * 255 / 100;
                    break;
                case 4:
                    cs[0] = rising * 255 / 100;
                    cs[1] = low * 255 / 100;
                    cs[2] = val * 255 / 100;
                    break;
                case 5:
                    cs[0] = val * 255 / 100;
                    cs[1] = low * 255 / 100;
                    cs[2] = falling * 255 / 100;
            }
        }

        return cs[0] << 16 | cs[1] << 8 | cs[2];
    }

    private void unloadMatchAssets() {
        this.views.unloadAssets(9);
        this.views.unloadAssets(2);
        this.views.unloadAssets(6);
        this.views.unloadAssets(7);
    }

    private void startMatch(int kind) {
        this.setLoading(true);
        this.views.setProgressMax(9);
        this.views.unloadAssets(13);
        this.views.unloadAssets(12);
        this.views.unloadAssets(11);
        this.views.unloadAssets(14);
        this.views.loadAssets(4);
        this.views.loadAssets(7);
        if (this.campaign) {
            this.views.loadLevel(1 + this.level);
        } else {
            this.views.loadLevel(1 + this.randomInt(this.boardSize - 1));
        }

        if (this.campaign) {
            this.playerType[1] = (byte) this.level;
        }

        this.playerStatus = new byte[2];
        this.playerNames = new String[2];
        this.sharedTypes = new byte[2];
        this.playerStatus[0] = 0;
        this.playerStatus[1] = 0;
        this.playerNames[0] = this.texts[20 + this.playerType[0]];
        this.playerNames[1] = this.texts[20 + this.playerType[1]];
        this.sharedTypes[0] = 0;
        if (this.playerType[0] == this.playerType[1]) {
            this.sharedTypes[1] = 1;
        } else {
            this.sharedTypes[1] = 0;
        }

        this.views.loadAssets(2);
        this.views.loadAssets(8);
        this.views.loadAssets(9);
        this.views.loadAssets(6);
        this.mode = kind;
        this.cellX = new byte[2];
        this.cellY = new byte[2];
        this.wins = new byte[2];
        this.health = new byte[2];
        this.gain = new short[2];
        this.loss = new short[2];
        this.score = new byte[2];
        this.chain = new byte[2];
        this.bestChain = new byte[2];
        this.statusSince = new long[2];
        this.statusUntil = new long[2];
        this.effectX = new byte[200];
        this.effectY = new byte[200];
        this.effectOwner = new byte[200];
        this.effectTime = new long[200];
        this.expireEffects();
        this.markX = new byte[280];
        this.markY = new byte[280];
        this.markFlags = new byte[280];
        this.markTime = new long[280];
        this.expireMarks();
        this.waiting = new boolean[2];
        this.views.board.initPendingMoves();
        this.resetBoard();
        this.views.updateBoardOffset();
        this.computeFlags(this.cellX[this.turn], this.cellY[this.turn]);
        this.resetScore();
        this.views.backgroundDrawn = true;
        this.keys.pop();
        this.highlightRow = -1;
        this.highlightCol = 4;
        this.waiting[0] = false;
        this.waiting[1] = false;
        this.stalls = 0;
        this.rematch = false;
        this.screenState = 19;
        this.highlightRow = 0;
        this.highlightCol = -1;
        this.turn = 0;
        this.roundCount = 1;
        this.winner = -1;
        this.loser = -1;
        this.turnDone = false;
    }

    private void resetBoard() {
        int i;
        for (i = 0; i < 2; ++i) {
            this.health[i] = 100;
            this.gain[i] = 0;
            this.score[i] = 0;
            this.chain[i] = 0;
            this.playerStatus[i] = 0;
            if (!this.rematch) {
                this.wins[i] = 0;
            }

            this.waiting[i] = false;
            this.bestChain[i] = 0;
        }

        // Both cursors start on the first playable cell.
        for (i = 0; i < this.views.board.rows; ++i) {
            for (int j = 0; j < this.views.board.columns; ++j) {
                if (this.views.board.isPlayable(j, i)) {
                    for (int k = 0; k < 2; ++k) {
                        this.cellX[k] = (byte) j;
                        this.cellY[k] = (byte) i;
                    }

                    return;
                }
            }
        }

    }

    private void setLoading(boolean enabled) {
        if (enabled) {
            this.screenState = 99;
        }

    }

    private void updateSplash() {
        if (this.deadline < this.now) {
            this.views.unloadAssets(0);
            this.views.loadAssets(4);
            this.openMenu();
            this.setMenu(0);
        }

    }

    private void updateCover() {
        if (this.deadline < this.now) {
            this.setLoading(true);
            this.views.setProgressMax(2);
            this.views.unloadAssets(17);
            this.openMenu();
            this.setMenu(0);
        }

    }

    private void updateDelay() {
        if (this.keyRepeatUntil < this.now) {
            this.keys.pop();
            this.screenState = this.nextState;
        }

    }

    private void updateConfirm() {
        while (this.keys.pending) {
            char key = this.keys.next();
            if (this.keys.keyKind != 1) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (this.screenState == 8) {
                            this.running = false;
                            this.midlet.running = false;
                        } else if (this.screenState == 10) {
                            this.screenState = 3;
                            this.unloadMatchAssets();
                            this.setMenu(0);
                            this.highlightRow = -1;
                            this.highlightCol = -1;
                        }
                        break;
                    case '\u0001':
                        if (this.screenState == 8) {
                            this.highlightRow = 0;
                            this.highlightCol = -1;
                            this.screenState = 3;
                        } else if (this.screenState == 10) {
                            this.setMenu(9);
                            this.highlightRow = 0;
                            this.highlightCol = 3;
                            this.screenState = 17;
                        }
                }
            }
        }

    }

    public final int totalScore(int player) {
        return this.gain[player] + this.loss[player];
    }

    private void updateSoundToggle() {
        while (this.keys.pending) {
            char key = this.keys.next();
            if (this.keys.keyKind != 1) {
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        this.soundOn = true;
                        this.setMenu(0);
                        this.keys.pop();
                        this.highlightRow = 0;
                        this.highlightCol = -1;
                        this.screenState = 3;
                        break;
                    case '\u0001':
                        this.soundOn = false;
                        this.setMenu(0);
                        this.keys.pop();
                        this.highlightRow = 0;
                        this.highlightCol = -1;
                        this.screenState = 3;
                }
            }
        }

    }

    private void scaleOffsets() {
        this.zoomX = this.zoomX * 2 / 3;
        this.zoomY = this.zoomY * 2 / 3;
    }

    private void decayLoss() {
        this.loss[0] = (short) (this.loss[0] * 9 / 10);
        this.loss[1] = (short) (this.loss[1] * 9 / 10);
    }

    private void updateGame() {
        if (!this.turnDone && (this.mode == 1 && this.phase != 8 && this.phase != 9 && this.phase != 10
                || this.turn == 0 && this.phase != 8 && this.phase != 9 && this.phase != 10)) {
            if (this.waiting[this.turn] && this.playerType[this.turn] != 0 && this.playerType[this.turn] != 1) {
                this.applyEffects(true);
                this.expireEffects();
                if (this.playerType[this.turn] == 4) {
                    this.captureOpponent();
                    this.waiting[this.turn] = false;
                    this.switchTurn();
                } else if (this.playerType[this.turn] == 5) {
                    this.captureLine();
                    this.waiting[this.turn] = false;
                    this.switchTurn();
                } else if (this.playerType[this.turn] == 2) {
                    this.randomMove();
                    this.prepareMove();
                    this.applyMarks();
                    this.applyEffects(false);
                    this.expireEffects();
                    if (!this.tryPlace(this.cellX[this.turn], this.cellY[this.turn], this.moveKind)) {
                        if (this.chain[this.turn] > 0) {
                            ++this.stalls;
                            if (this.stalls == 10) {
                                this.waiting[this.turn] = false;
                                this.stalls = 0;
                                this.applyDamage();
                                this.applyGain();
                                this.beginPlacement();
                            }
                        } else {
                            ++this.stalls;
                            if (this.stalls == 10) {
                                this.waiting[this.turn] = false;
                                this.stalls = 0;
                                this.switchTurn();
                            }
                        }
                    } else {
                        this.setStatus(1, this.turn);
                        this.phase = 0;
                    }

                    if (this.views.board.isComplete()) {
                        this.lastActionTime = System.currentTimeMillis();
                        this.deadline = System.currentTimeMillis() + 500L;
                        this.turnDone = true;
                        this.waiting[this.turn] = false;
                        this.stalls = 0;
                        this.phase = 10;
                        this.applyDamage();
                        this.applyGain();
                        this.beginPlacement();
                    }

                    this.views.board.refresh();
                } else if (this.playerType[this.turn] == 3) {
                    this.waiting[this.turn] = false;
                    this.switchTurn();
                }

                if (this.views.board.isComplete()) {
                    this.lastActionTime = System.currentTimeMillis();
                    this.deadline = System.currentTimeMillis() + 500L;
                    this.turnDone = true;
                    this.phase = 10;
                    this.applyDamage();
                    this.applyGain();
                    this.beginPlacement();
                }

                this.views.board.refresh();
            } else {
                this.processInput();
                this.scaleOffsets();
            }
        } else if (this.phase == 0 && this.deadline < this.now) {
            this.chooseMove();
            if (this.phase == 0) {
                this.deadline = System.currentTimeMillis() + 500L;
            }
        }

        this.updateStatuses();
        this.decayLoss();
        switch (this.phase) {
            case 2:
            case 12:
                if (System.currentTimeMillis() > this.deadline) {
                    this.phase = 0;
                    this.highlightRow = -1;
                    this.highlightCol = 4;
                }
                break;
            case 5:
                if (System.currentTimeMillis() > this.deadline && !this.turnDone) {
                    this.switchTurn();
                } else if (System.currentTimeMillis() > this.deadline) {
                    this.lastActionTime = System.currentTimeMillis();
                    this.deadline = System.currentTimeMillis() + 500L;
                    this.turnDone = false;
                    this.setStatus(0, this.turn);
                    this.setStatus(0, otherPlayer(this.turn));
                    this.endTurnStats();
                    this.phase = 10;
                } else if (this.isUnderAttack() && this.isTimeUp() && this.playerStatus[otherPlayer(this.turn)] != 5) {
                    this.setStatus(2, this.turn);
                    this.setStatus(5, otherPlayer(this.turn));
                }
                break;
            case 6:
                if (System.currentTimeMillis() > this.deadline) {
                    this.fadeLevel = 64;
                    this.fadeCount = 0;
                    this.lastActionTime = System.currentTimeMillis();
                    this.deadline = System.currentTimeMillis() + 4600L;
                    this.phase = 7;
                }
                break;
            case 7:
                this.fadeLevel = this.fadeLevel * 2 / 3;
                if (System.currentTimeMillis() - this.lastActionTime > 2200L) {
                    ++this.fadeCount;
                }

                if (System.currentTimeMillis() > this.deadline) {
                    this.gain[this.turn] -= 100;
                    this.loss[this.turn] += 100;
                    if (this.playerType[this.turn] != 4 && this.playerType[this.turn] != 5 && this.playerType[this.turn] != 2) {
                        if (this.playerType[this.turn] != 0 && this.playerType[this.turn] != 1) {
                            this.health[otherPlayer(this.turn)] -= 35;
                        } else {
                            this.health[otherPlayer(this.turn)] -= 28;
                        }
                    } else {
                        this.health[otherPlayer(this.turn)] -= 46;
                    }

                    this.phase = 0;
                    this.highlightRow = -1;
                    this.highlightCol = 4;
                    this.waiting[this.turn] = true;
                }
                break;
            case 8:
                if (System.currentTimeMillis() > this.deadline) {
                    this.lastActionTime = System.currentTimeMillis() + 500L;
                    this.deadline = System.currentTimeMillis() + 500L;
                    if (this.rematch) {
                        this.resetBoard();
                    }

                    this.clearMarks();
                    this.clearEffects();
                    this.views.board.clearLines();
                    this.views.board.initPendingMoves();
                    this.computeFlags(this.cellX[this.turn], this.cellY[this.turn]);
                    this.views.board.refresh();
                    this.phase = 9;
                }
                break;
            case 9:
                if (System.currentTimeMillis() > this.deadline) {
                    if (this.rematch) {
                        this.rematch = false;
                        this.winner = -1;
                        if (this.wins[0] == this.wins[1]) {
                            this.views.caption = this.texts[44];
                        } else {
                            this.views.caption = this.texts[42];
                        }

                        this.phase = 11;
                        this.lastActionTime = System.currentTimeMillis();
                        this.deadline = System.currentTimeMillis() + 1300L;
                        this.highlightRow = 0;
                        this.highlightCol = -1;
                    } else {
                        this.phase = 0;
                    }
                }
                break;
            case 10:
                if (this.wins[0] >= 2) {
                    this.winner = 0;
                    this.views.caption = this.texts[38];
                    this.screenState = 16;
                    this.gain[0] = 0;
                    this.gain[1] = 0;
                    this.loss[0] = 0;
                    this.loss[1] = 0;
                    this.highlightRow = 0;
                    this.highlightCol = -1;
                } else if (this.wins[1] >= 2) {
                    this.winner = 1;
                    if (this.mode == 0) {
                        this.views.caption = this.texts[41];
                    } else {
                        this.views.caption = this.texts[39];
                    }

                    this.screenState = 16;
                    this.gain[0] = 0;
                    this.gain[1] = 0;
                    this.loss[0] = 0;
                    this.loss[1] = 0;
                    this.highlightRow = 0;
                    this.highlightCol = -1;
                } else if (this.loser == 0) {
                    this.winner = -1;
                    this.views.caption = this.texts[38];
                    this.screenState = 16;
                    this.gain[0] = 0;
                    this.gain[1] = 0;
                    this.loss[0] = 0;
                    this.loss[1] = 0;
                    this.highlightRow = 0;
                    this.highlightCol = -1;
                } else if (this.loser == 1) {
                    this.winner = -1;
                    if (this.mode == 0) {
                        this.views.caption = this.texts[41];
                    } else {
                        this.views.caption = this.texts[39];
                    }

                    this.screenState = 16;
                    this.gain[0] = 0;
                    this.gain[1] = 0;
                    this.loss[0] = 0;
                    this.loss[1] = 0;
                    this.highlightRow = 0;
                    this.highlightCol = -1;
                } else {
                    this.winner = -1;
                    this.loser = -1;
                    this.views.caption = this.texts[84];
                    if (this.playerType[this.turn] == 2 && this.waiting[this.turn]) {
                        this.waiting[this.turn] = false;
                        this.stalls = 0;
                    }

                    this.screenState = 16;
                    this.highlightRow = 0;
                    this.highlightCol = -1;
                }
                break;
            case 11:
                if (System.currentTimeMillis() > this.deadline) {
                    this.lastActionTime = System.currentTimeMillis();
                    this.deadline = System.currentTimeMillis() + 1300L;
                    this.phase = 12;
                }
        }

        if (this.health[0] <= 0 && this.phase == 0 && !this.rematch) {
            this.health[0] = 0;
            this.gain[1] = 0;
            System.out.println("Estado1: " + this.phase);
            this.phase = 10;
            this.turnDone = true;
            this.applyDamage();
            this.applyGain();
            if (this.views.board.countLinesLeft() != this.views.board.pendingMoves) {
                this.beginPlacement();
            }

            ++this.wins[1];
            this.loser = 1;
            ++this.roundCount;
        } else if (this.health[1] <= 0 && this.phase == 0 && !this.rematch) {
            this.health[1] = 0;
            this.gain[0] = 0;
            System.out.println("Estado2: " + this.phase);
            this.phase = 10;
            this.turnDone = true;
            this.applyDamage();
            this.applyGain();
            if (this.views.board.countLinesLeft() != this.views.board.pendingMoves) {
                this.beginPlacement();
            }

            ++this.wins[0];
            this.loser = 0;
            ++this.roundCount;
        }

    }

    // Computer move; bestMove holds {orientation (1 vertical, 0 horizontal), x, y}.
    private void chooseMove() {
        int found = 0;
        this.undoing = false;
        this.bestMove = new short[3];
        this.bestMove[0] = -1;
        if (this.playerType[this.turn] == 2) {
            if (this.phase == 0 && this.gain[this.turn] >= 100) {
                this.deadline = System.currentTimeMillis() + 500L;
                this.phase = 6;
                this.highlightRow = -1;
                this.highlightCol = -1;
                this.waiting[this.turn] = true;
            } else if (this.waiting[this.turn]) {
                this.randomMove();
                ++this.stalls;
                if (this.stalls == 10) {
                    this.waiting[this.turn] = false;
                    this.stalls = 0;
                }
            } else {
                this.randomMove();
            }
        } else if (this.playerType[this.turn] == 4 && this.waiting[this.turn]) {
            this.savedX = this.cellX[this.turn - 1];
            this.savedY = this.cellY[this.turn - 1];
            this.undoing = true;
            this.captureOpponent();
            this.waiting[this.turn] = false;
            if (this.chain[this.turn] > 0) {
                this.applyDamage();
                this.applyGain();
                this.beginPlacement();
                if (this.health[0] <= 0 && !this.rematch) {
                    this.health[0] = 0;
                    this.gain[1] = 0;
                    System.out.println("Estado3: " + this.phase);
                    this.turnDone = true;
                    ++this.wins[1];
                    this.loser = 1;
                    ++this.roundCount;
                } else if (this.health[1] <= 0 && !this.rematch) {
                    this.health[1] = 0;
                    this.gain[0] = 0;
                    System.out.println("Estado4: " + this.phase);
                    this.turnDone = true;
                    ++this.wins[0];
                    this.loser = 0;
                    ++this.roundCount;
                }
            } else {
                this.switchTurn();
            }
        } else if (this.playerType[this.turn] == 5 && this.waiting[this.turn]) {
            this.undoing = true;
            this.savedX = this.cellX[this.turn - 1];
            this.savedY = this.cellY[this.turn - 1];
            this.captureLine();
            this.waiting[this.turn] = false;
            if (this.chain[this.turn] > 0) {
                this.applyDamage();
                this.applyGain();
                this.beginPlacement();
                if (this.health[0] <= 0 && !this.rematch) {
                    this.health[0] = 0;
                    this.gain[1] = 0;
                    System.out.println("Estado3: " + this.phase);
                    this.turnDone = true;
                    ++this.wins[1];
                    this.loser = 1;
                    ++this.roundCount;
                } else if (this.health[1] <= 0 && !this.rematch) {
                    this.health[1] = 0;
                    this.gain[0] = 0;
                    System.out.println("Estado4: " + this.phase);
                    this.turnDone = true;
                    ++this.wins[0];
                    this.loser = 0;
                    ++this.roundCount;
                }
            } else {
                this.switchTurn();
            }
        } else if (this.playerType[this.turn] == 0 && this.waiting[this.turn]) {
            this.visited = new int[this.views.board.columns * this.views.board.rows][3];
            this.bestPlace = new int[4];
            this.bestPlace[0] = 0;
            this.bestPlace[1] = 0;
            this.bestPlace[2] = 0;
            int placed = 0;

            for (int row = 0; row < this.views.board.rows; ++row) {
                for (int col = 0; col <= this.views.board.columns; ++col) {
                    this.reachCount = 0;
                    this.visitCount = 0;
                    if (row < this.views.board.rows && this.canMove(col, row, 3)) {
                        this.floodReach(col, row, 1);
                    }

                    if (col < this.views.board.columns && this.canMove(col, row, 2)) {
                        this.floodReach(col, row, 0);
                    }

                    if (row > 0 && this.canMove(col, row - 1, 3)) {
                        this.floodReach(col, row - 1, 1);
                    }

                    if (col > 0 && this.canMove(col - 1, row, 2)) {
                        this.floodReach(col - 1, row, 0);
                    }

                    if (this.reachCount > this.bestPlace[0]) {
                        this.bestPlace[0] = this.reachCount;
                        this.bestPlace[1] = col;
                        this.bestPlace[2] = row;
                    }
                }
            }

            this.expireMarks();
            System.out.println("x= " + this.bestPlace[1] + " y= " + this.bestPlace[2]);
            if (this.bestPlace[2] < this.views.board.rows && this.canMove(this.bestPlace[1], this.bestPlace[2], 3)) {
                this.addMark(this.bestPlace[1], this.bestPlace[2], 3, this.turn);
            }

            if (this.bestPlace[1] < this.views.board.columns && this.canMove(this.bestPlace[1], this.bestPlace[2], 2)) {
                this.addMark(this.bestPlace[1], this.bestPlace[2], 2, this.turn);
            }

            if (this.bestPlace[2] > 0 && this.canMove(this.bestPlace[1], this.bestPlace[2] - 1, 3)) {
                this.addMark(this.bestPlace[1], this.bestPlace[2] - 1, 3, this.turn);
            }

            if (this.bestPlace[1] > 0 && this.canMove(this.bestPlace[1] - 1, this.bestPlace[2], 2)) {
                this.addMark(this.bestPlace[1] - 1, this.bestPlace[2], 2, this.turn);
            }

            this.cellX[this.turn] = (byte) this.bestPlace[1];
            this.cellY[this.turn] = (byte) this.bestPlace[2];
            this.applyMarks();
            this.applyEffects(false);
            this.expireEffects();
            if (this.tryPlace(this.bestPlace[1], this.bestPlace[2], 2)) {
                placed = 1;
            }

            if (this.tryPlace(this.bestPlace[1] - 1, this.bestPlace[2], 2)) {
                placed = 1;
            }

            if (placed == 0) {
                if (this.chain[this.turn] > 0) {
                    this.applyDamage();
                    this.applyGain();
                    this.beginPlacement();
                    if (this.health[0] <= 0 && !this.rematch) {
                        this.health[0] = 0;
                        this.gain[1] = 0;
                        System.out.println("Estado3: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[1];
                        this.loser = 1;
                        ++this.roundCount;
                    } else if (this.health[1] <= 0 && !this.rematch) {
                        this.health[1] = 0;
                        this.gain[0] = 0;
                        System.out.println("Estado4: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[0];
                        this.loser = 0;
                        ++this.roundCount;
                    }
                } else if (this.playerType[this.turn] != 0 || !this.waiting[this.turn]) {
                    this.switchTurn();
                }
            } else {
                this.setStatus(1, this.turn);
                this.phase = 0;
            }

            if (this.views.board.isComplete()) {
                this.lastActionTime = System.currentTimeMillis();
                this.deadline = System.currentTimeMillis() + 500L;
                this.turnDone = true;
                this.phase = 10;
                this.applyDamage();
                this.applyGain();
                this.beginPlacement();
            }

            this.views.board.refresh();
        } else if (this.playerType[this.turn] != 3 || !this.waiting[this.turn]) {
            // A box with a single free side can be closed now; three or four free sides are safe to touch.
            for (int row = 0; row < this.views.board.rows; ++row) {
                for (int col = 0; col <= this.views.board.columns; ++col) {
                    if (found == 0 && this.canMove(col, row, 3)) {
                        short freeAfter = -1;
                        if (col + 1 <= this.views.board.columns && this.views.board.hasBox(col, row)) {
                            freeAfter = 1;
                            if (this.canMove(col + 1, row, 3)) {
                                freeAfter = 2;
                            }

                            if (this.canMove(col, row, 2)) {
                                ++freeAfter;
                            }

                            if (this.canMove(col, row + 1, 2)) {
                                ++freeAfter;
                            }

                            if (freeAfter == 1) {
                                found = 1;
                                this.bestMove[0] = 1;
                                this.bestMove[1] = (short) col;
                                this.bestMove[2] = (short) row;
                            }
                        }

                        if (col > 0 && this.views.board.hasBox(col - 1, row)) {
                            short freeBefore = 1;
                            if (this.canMove(col - 1, row, 3)) {
                                freeBefore = 2;
                            }

                            if (this.canMove(col - 1, row, 2)) {
                                ++freeBefore;
                            }

                            if (this.canMove(col - 1, row + 1, 2)) {
                                ++freeBefore;
                            }

                            if (freeBefore == 1) {
                                found = 1;
                                this.bestMove[0] = 1;
                                this.bestMove[1] = (short) col;
                                this.bestMove[2] = (short) row;
                            }

                            if (found == 0 && (freeAfter == 3 || freeAfter == 4 || freeAfter == -1) && (freeBefore == 3 || freeBefore == 4 || freeBefore == -1) && (this.bestMove[0] == -1 || this.bestMove[0] != -1 && Math.abs(this.random.nextInt()) % (this.views.board.columns * this.views.board.rows) == 1)) {
                                this.bestMove[0] = 1;
                                this.bestMove[1] = (short) col;
                                this.bestMove[2] = (short) row;
                            }
                        }
                    }
                }
            }

            if (found == 0) {
                for (int col = 0; col < this.views.board.columns; ++col) {
                    for (int row = 0; row <= this.views.board.rows; ++row) {
                        if (found == 0 && this.canMove(col, row, 2)) {
                            short freeAfter = -1;
                            if (row + 1 <= this.views.board.rows && this.views.board.hasBox(col, row)) {
                                freeAfter = 1;
                                if (this.canMove(col, row + 1, 2)) {
                                    freeAfter = 2;
                                }

                                if (this.canMove(col, row, 3)) {
                                    ++freeAfter;
                                }

                                if (this.canMove(col + 1, row, 3)) {
                                    ++freeAfter;
                                }

                                if (freeAfter == 1) {
                                    found = 1;
                                    this.bestMove[0] = 0;
                                    this.bestMove[1] = (short) col;
                                    this.bestMove[2] = (short) row;
                                }
                            }

                            short freeBefore = -1;
                            if (row > 0 && this.views.board.hasBox(col, row - 1)) {
                                freeBefore = 1;
                                if (this.canMove(col, row - 1, 2)) {
                                    freeBefore = 2;
                                }

                                if (this.canMove(col, row - 1, 3)) {
                                    ++freeBefore;
                                }

                                if (this.canMove(col + 1, row - 1, 3)) {
                                    ++freeBefore;
                                }

                                if (freeBefore == 1) {
                                    found = 1;
                                    this.bestMove[0] = 0;
                                    this.bestMove[1] = (short) col;
                                    this.bestMove[2] = (short) row;
                                }
                            }

                            if (found == 0 && (freeAfter == 3 || freeAfter == 4 || freeAfter == -1) && (freeBefore == 3 || freeBefore == 4 || freeBefore == -1) && (this.bestMove[0] == -1 || this.bestMove[0] != -1 && Math.abs(this.random.nextInt()) % (this.views.board.columns * this.views.board.rows) == 1)) {
                                this.bestMove[0] = 0;
                                this.bestMove[1] = (short) col;
                                this.bestMove[2] = (short) row;
                            }
                        }
                    }
                }
            }

            if (this.bestMove[0] == -1 && this.gain[this.turn] >= 100 && this.playerType[this.turn] != 0 && this.playerType[this.turn] != 1) {
                if (this.playerType[this.turn] == 3 || this.playerType[this.turn] == 4 || this.playerType[this.turn] == 5) {
                    this.phase = 6;
                    this.highlightRow = -1;
                    this.highlightCol = -1;
                    this.waiting[this.turn] = true;
                }
            } else if (this.bestMove[0] == -1) {
                if (this.bestMove[0] == -1 && this.gain[this.turn] >= 100) {
                    if (this.playerType[this.turn] == 1 || this.playerType[this.turn] == 0) {
                        this.phase = 6;
                        this.highlightRow = -1;
                        this.highlightCol = -1;
                        this.waiting[this.turn] = true;
                    }
                } else if ((this.playerType[this.turn] == 1 || !this.waiting[this.turn]) && found == 0) {
                    // Every move gives boxes away: pick the one that gives the fewest.
                    System.out.println("ENTRA EN MENOS MALO");
                    this.visited = new int[this.views.board.columns * this.views.board.rows][3];
                    this.bestPlace = new int[4];
                    this.bestPlace[0] = this.views.board.columns * this.views.board.rows;

                    for (int col = 0; col < this.views.board.columns; ++col) {
                        for (int row = 0; row <= this.views.board.rows; ++row) {
                            this.visitCount = 0;
                            this.reachCount = 0;
                            if (this.canMove(col, row, 2)) {
                                this.floodReach(col, row, 0);
                                if (this.playerType[this.turn] == 1 && this.waiting[this.turn] && this.reachCount > this.bestPlace[0]) {
                                    this.bestPlace[0] = this.reachCount;
                                    this.bestPlace[1] = col;
                                    this.bestPlace[2] = row;
                                    this.bestPlace[3] = 0;
                                } else if (this.reachCount < this.bestPlace[0]) {
                                    this.bestPlace[0] = this.reachCount;
                                    this.bestPlace[1] = col;
                                    this.bestPlace[2] = row;
                                    this.bestPlace[3] = 0;
                                }
                            }
                        }
                    }

                    for (int row = 0; row < this.views.board.rows; ++row) {
                        for (int col = 0; col <= this.views.board.columns; ++col) {
                            this.visitCount = 0;
                            this.reachCount = 0;
                            if (this.canMove(col, row, 3)) {
                                this.floodReach(col, row, 1);
                                if (this.playerType[this.turn] == 1 && this.waiting[this.turn] && this.reachCount > this.bestPlace[0]) {
                                    this.bestPlace[0] = this.reachCount;
                                    this.bestPlace[1] = col;
                                    this.bestPlace[2] = row;
                                    this.bestPlace[3] = 1;
                                } else if (this.reachCount < this.bestPlace[0]) {
                                    this.bestPlace[0] = this.reachCount;
                                    this.bestPlace[1] = col;
                                    this.bestPlace[2] = row;
                                    this.bestPlace[3] = 1;
                                }
                            }
                        }
                    }

                    this.bestMove[0] = (short) this.bestPlace[3];
                    this.bestMove[1] = (short) this.bestPlace[1];
                    this.bestMove[2] = (short) this.bestPlace[2];
                }
            }
        }

        if (this.phase == 0 && !this.undoing && (this.playerType[this.turn] != 3 || !this.waiting[this.turn]) && (this.playerType[this.turn] != 0 || !this.waiting[this.turn])) {
            this.expireMarks();
            int dir;
            if (this.bestMove[0] == 1) {
                dir = 3;
                this.addMark(this.bestMove[1], this.bestMove[2], 3, this.turn);
            } else {
                dir = 2;
                this.addMark(this.bestMove[1], this.bestMove[2], 2, this.turn);
            }

            this.cellX[this.turn] = (byte) this.bestMove[1];
            this.cellY[this.turn] = (byte) this.bestMove[2];
            this.applyMarks();
            this.applyEffects(false);
            this.expireEffects();
            if (!this.tryPlace(this.bestMove[1], this.bestMove[2], dir) && (!this.waiting[this.turn] || this.playerType[this.turn] != 1)) {
                if (this.chain[this.turn] > 0) {
                    if (this.playerType[this.turn] == 2 && this.waiting[this.turn]) {
                        ++this.stalls;
                        if (this.stalls == 10) {
                            this.applyDamage();
                            this.applyGain();
                            this.beginPlacement();
                            this.waiting[this.turn] = false;
                            this.stalls = 0;
                        }
                    } else {
                        this.applyDamage();
                        this.applyGain();
                        this.beginPlacement();
                    }

                    if (this.health[0] <= 0 && !this.rematch) {
                        this.health[0] = 0;
                        this.gain[1] = 0;
                        System.out.println("Estado3: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[1];
                        this.loser = 1;
                        ++this.roundCount;
                    } else if (this.health[1] <= 0 && !this.rematch) {
                        this.health[1] = 0;
                        this.gain[0] = 0;
                        System.out.println("Estado4: " + this.phase);
                        this.turnDone = true;
                        ++this.wins[0];
                        this.loser = 0;
                        ++this.roundCount;
                    }
                } else {
                    if (this.undoing) {
                        this.cellX[this.turn - 1] = this.savedX;
                        this.cellY[this.turn - 1] = this.savedY;
                        this.undoing = false;
                    }

                    if (this.playerType[this.turn] != 2 || !this.waiting[this.turn]) {
                        this.switchTurn();
                    }
                }
            } else {
                if (this.waiting[this.turn] && this.playerType[this.turn] == 1) {
                    this.waiting[this.turn] = false;
                }

                this.setStatus(1, this.turn);
                this.phase = 0;
            }

            if (this.views.board.isComplete()) {
                this.lastActionTime = System.currentTimeMillis();
                this.deadline = System.currentTimeMillis() + 500L;
                this.turnDone = true;
                this.phase = 10;
                this.applyDamage();
                this.applyGain();
                this.beginPlacement();
                if (this.health[0] <= 0 && !this.rematch) {
                    this.health[0] = 0;
                    this.gain[1] = 0;
                    System.out.println("Estado3: " + this.phase);
                    this.turnDone = true;
                    ++this.wins[1];
                    this.loser = 1;
                    ++this.roundCount;
                } else if (this.health[1] <= 0 && !this.rematch) {
                    this.health[1] = 0;
                    this.gain[0] = 0;
                    System.out.println("Estado4: " + this.phase);
                    this.turnDone = true;
                    ++this.wins[0];
                    this.loser = 0;
                    ++this.roundCount;
                }
            }

            this.views.board.refresh();
            return;
        }

        if (this.playerType[this.turn] == 0 && this.waiting[this.turn]) {
            this.waiting[this.turn] = false;
            return;
        }

        if (this.phase == 0 && this.playerType[this.turn] == 3 && this.waiting[this.turn]) {
            this.waiting[this.turn] = false;
            this.switchTurn();
        }
    }

    // Counts in reachCount how many boxes become closable in a chain starting from the given line.
    private void floodReach(int x, int y, int kind) {
        boolean[] seen = new boolean[3];
        int k;
        if (kind == 0) {
            seen[0] = false;

            for (k = 0; k < this.visitCount; ++k) {
                if (this.visited[k][2] == 0 && this.visited[k][0] == x && this.visited[k][1] == y) {
                    seen[0] = true;
                }
            }

            if (!seen[0]) {
                this.visited[this.visitCount][0] = x;
                this.visited[this.visitCount][1] = y;
                this.visited[this.visitCount][2] = 0;
                ++this.visitCount;
            }

            if (y < this.views.board.rows && this.views.board.hasBox(x, y)) {
                int free = 0;
                seen[0] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 0 && this.visited[k][0] == x && this.visited[k][1] == y + 1) {
                        seen[0] = true;
                    }
                }

                if (this.canMove(x, y + 1, 2) && !seen[0]) {
                    ++free;
                }

                seen[1] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 1 && this.visited[k][0] == x && this.visited[k][1] == y) {
                        seen[1] = true;
                    }
                }

                if (this.canMove(x, y, 3) && !seen[1]) {
                    ++free;
                }

                seen[2] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 1 && this.visited[k][0] == x + 1 && this.visited[k][1] == y) {
                        seen[2] = true;
                    }
                }

                if (this.canMove(x + 1, y, 3) && !seen[2]) {
                    ++free;
                }

                if ((this.playerType[this.turn] != 0 || !this.waiting[this.turn]) && free == 1) {
                    ++this.reachCount;
                    if (this.canMove(x, y + 1, 2) && !seen[0]) {
                        this.floodReach(x, y + 1, 0);
                    }

                    if (this.canMove(x, y, 3) && !seen[1]) {
                        this.floodReach(x, y, 1);
                    }

                    if (this.canMove(x + 1, y, 3) && !seen[2]) {
                        this.floodReach(x + 1, y, 1);
                    }
                }

                if (this.playerType[this.turn] == 0 && this.waiting[this.turn] && free == 0) {
                    ++this.reachCount;
                }
            }

            if (y > 0 && this.views.board.hasBox(x, y - 1)) {
                int free = 0;
                seen[0] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 0 && this.visited[k][0] == x && this.visited[k][1] == y - 1) {
                        seen[0] = true;
                    }
                }

                if (this.canMove(x, y - 1, 2) && !seen[0]) {
                    ++free;
                }

                seen[1] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 1 && this.visited[k][0] == x && this.visited[k][1] == y - 1) {
                        seen[1] = true;
                    }
                }

                if (this.canMove(x, y - 1, 3) && !seen[1]) {
                    ++free;
                }

                seen[2] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 1 && this.visited[k][0] == x + 1 && this.visited[k][1] == y - 1) {
                        seen[2] = true;
                    }
                }

                if (this.canMove(x + 1, y - 1, 3) && !seen[2]) {
                    ++free;
                }

                if ((this.playerType[this.turn] != 0 || !this.waiting[this.turn]) && free == 1) {
                    ++this.reachCount;
                    if (this.canMove(x, y - 1, 2) && !seen[0]) {
                        this.floodReach(x, y - 1, 0);
                    }

                    if (this.canMove(x, y - 1, 3) && !seen[1]) {
                        this.floodReach(x, y - 1, 1);
                    }

                    if (this.canMove(x + 1, y - 1, 3) && !seen[2]) {
                        this.floodReach(x + 1, y - 1, 1);
                    }
                }

                if (this.playerType[this.turn] == 0 && this.waiting[this.turn] && free == 0) {
                    ++this.reachCount;
                }
            }
        }

        if (kind == 1) {
            seen[0] = false;

            for (k = 0; k < this.visitCount; ++k) {
                if (this.visited[k][2] == 1 && this.visited[k][0] == x && this.visited[k][1] == y) {
                    seen[0] = true;
                }
            }

            if (!seen[0]) {
                this.visited[this.visitCount][0] = x;
                this.visited[this.visitCount][1] = y;
                this.visited[this.visitCount][2] = 1;
                ++this.visitCount;
            }

            if (x < this.views.board.columns && this.views.board.hasBox(x, y)) {
                int free = 0;
                seen[0] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 1 && this.visited[k][0] == x + 1 && this.visited[k][1] == y) {
                        seen[0] = true;
                    }
                }

                if (this.canMove(x + 1, y, 3) && !seen[0]) {
                    ++free;
                }

                seen[1] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 0 && this.visited[k][0] == x && this.visited[k][1] == y) {
                        seen[1] = true;
                    }
                }

                if (this.canMove(x, y, 2) && !seen[1]) {
                    ++free;
                }

                seen[2] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 0 && this.visited[k][0] == x && this.visited[k][1] == y + 1) {
                        seen[2] = true;
                    }
                }

                if (this.canMove(x, y + 1, 2) && !seen[2]) {
                    ++free;
                }

                if ((this.playerType[this.turn] != 0 || !this.waiting[this.turn]) && free == 1) {
                    ++this.reachCount;
                    if (this.canMove(x + 1, y, 3) && !seen[0]) {
                        this.floodReach(x + 1, y, 1);
                    }

                    if (this.canMove(x, y, 2) && !seen[1]) {
                        this.floodReach(x, y, 0);
                    }

                    if (this.canMove(x, y + 1, 2) && !seen[2]) {
                        this.floodReach(x, y + 1, 0);
                    }
                }

                if (this.playerType[this.turn] == 0 && this.waiting[this.turn] && free == 0) {
                    ++this.reachCount;
                }
            }

            if (x > 0 && this.views.board.hasBox(x - 1, y)) {
                int free = 0;
                seen[0] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 1 && this.visited[k][0] == x - 1 && this.visited[k][1] == y) {
                        seen[0] = true;
                    }
                }

                if (this.canMove(x - 1, y, 3) && !seen[0]) {
                    ++free;
                }

                seen[1] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 0 && this.visited[k][1] == y && this.visited[k][0] == x - 1) {
                        seen[1] = true;
                    }
                }

                if (this.canMove(x - 1, y, 2) && !seen[1]) {
                    ++free;
                }

                seen[2] = false;

                for (k = 0; k < this.visitCount; ++k) {
                    if (this.visited[k][2] == 0 && this.visited[k][1] == y + 1 && this.visited[k][0] == x - 1) {
                        seen[2] = true;
                    }
                }

                if (this.canMove(x - 1, y + 1, 2) && !seen[2]) {
                    ++free;
                }

                if ((this.playerType[this.turn] != 0 || !this.waiting[this.turn]) && free == 1) {
                    ++this.reachCount;
                    if (this.canMove(x - 1, y, 3) && !seen[0]) {
                        this.floodReach(x - 1, y, 1);
                    }

                    if (this.canMove(x - 1, y, 2) && !seen[1]) {
                        this.floodReach(x - 1, y, 0);
                    }

                    if (this.canMove(x - 1, y + 1, 2) && !seen[2]) {
                        this.floodReach(x - 1, y + 1, 0);
                    }
                }

                if (this.playerType[this.turn] == 0 && this.waiting[this.turn] && free == 0) {
                    ++this.reachCount;
                }
            }
        }

    }

    private void randomMove() {
        int found = 0;

        while (found == 0) {
            int x;
            int y;
            if (Math.abs(this.random.nextInt()) % 2 == 0) {
                x = Math.abs(this.random.nextInt()) % this.views.board.columns;
                y = Math.abs(this.random.nextInt()) % (this.views.board.rows + 1);
                if (this.canMove(x, y, 2)) {
                    if (this.turn != 0 && this.mode != 1) {
                        this.bestMove[0] = 0;
                        this.bestMove[1] = (short) x;
                        this.bestMove[2] = (short) y;
                        found = 1;
                    } else {
                        this.cellX[this.turn] = (byte) x;
                        this.cellY[this.turn] = (byte) y;
                        this.moveKind = 2;
                        found = 1;
                    }
                }
            } else {
                x = Math.abs(this.random.nextInt()) % (this.views.board.columns + 1);
                y = Math.abs(this.random.nextInt()) % this.views.board.rows;
                if (this.canMove(x, y, 3)) {
                    if (this.turn != 0 && this.mode != 1) {
                        this.bestMove[0] = 1;
                        this.bestMove[1] = (short) x;
                        this.bestMove[2] = (short) y;
                        found = 1;
                    } else {
                        this.cellX[this.turn] = (byte) x;
                        this.cellY[this.turn] = (byte) y;
                        this.moveKind = 3;
                        found = 1;
                    }
                }
            }
        }

    }

    // Takes over a random opponent box and the boxes around it.
    private boolean captureOpponent() {
        int cuadX = -1;
        int cuadY = -1;

        for (int y = 0; y < this.views.board.rows; ++y) {
            for (int x = 0; x <= this.views.board.columns; ++x) {
                if (this.views.board.isOwned(x, y) && this.views.board.ownerAt(x, y) == otherPlayer(this.turn)) {
                    if (cuadX == -1) {
                        cuadX = x;
                        cuadY = y;
                    } else if (Math.abs(this.random.nextInt()) % 4 == 1) {
                        cuadX = x;
                        cuadY = y;
                    }
                }
            }
        }

        if (cuadX == -1) {
            return false;
        } else {
            System.out.println("cuadX=" + cuadX);
            System.out.println("cuadY=" + cuadY);
            if (this.views.board.hasBox(cuadX, cuadY)) {
                this.views.board.setOwner(cuadX, cuadY, this.turn);
                this.views.board.setVertLine(cuadX, cuadY, this.turn);
                this.views.board.setVertLine(cuadX + 1, cuadY, this.turn);
                this.views.board.setHorizLine(cuadX, cuadY, this.turn);
                this.views.board.setHorizLine(cuadX, cuadY + 1, this.turn);
                this.decrementOpponent();
                this.incrementScore();
            }

            if (cuadY > 0 && this.views.board.hasBox(cuadX, cuadY - 1)) {
                if (this.views.board.isOwned(cuadX, cuadY - 1) && this.views.board.ownerAt(cuadX, cuadY - 1) == otherPlayer(this.turn)) {
                    this.decrementOpponent();
                }

                if (!this.views.board.isOwned(cuadX, cuadY - 1) || this.views.board.ownerAt(cuadX, cuadY - 1) != this.turn) {
                    this.incrementScore();
                }

                this.views.board.setOwner(cuadX, cuadY - 1, this.turn);
                this.views.board.setHorizLine(cuadX, cuadY - 1, this.turn);
            }

            if (cuadY < this.views.board.rows - 1 && this.views.board.hasBox(cuadX, cuadY + 1)) {
                if (this.views.board.isOwned(cuadX, cuadY + 1) && this.views.board.ownerAt(cuadX, cuadY + 1) == otherPlayer(this.turn)) {
                    this.decrementOpponent();
                }

                if (!this.views.board.isOwned(cuadX, cuadY + 1) || this.views.board.ownerAt(cuadX, cuadY + 1) != this.turn) {
                    this.incrementScore();
                }

                this.views.board.setOwner(cuadX, cuadY + 1, this.turn);
                this.views.board.setHorizLine(cuadX, cuadY + 2, this.turn);
            }

            if (cuadX > 0) {
                if (this.views.board.hasBox(cuadX - 1, cuadY)) {
                    if (this.views.board.isOwned(cuadX - 1, cuadY) && this.views.board.ownerAt(cuadX - 1, cuadY) == otherPlayer(this.turn)) {
                        this.decrementOpponent();
                    }

                    if (!this.views.board.isOwned(cuadX - 1, cuadY) || this.views.board.ownerAt(cuadX - 1, cuadY) != this.turn) {
                        this.incrementScore();
                    }

                    this.views.board.setOwner(cuadX - 1, cuadY, this.turn);
                    this.views.board.setVertLine(cuadX - 1, cuadY, this.turn);
                }

                if (cuadY > 0 && this.views.board.hasBox(cuadX - 1, cuadY - 1)) {
                    if (this.views.board.isOwned(cuadX - 1, cuadY - 1) && this.views.board.ownerAt(cuadX - 1, cuadY - 1) == otherPlayer(this.turn)) {
                        this.decrementOpponent();
                    }

                    if (!this.views.board.isOwned(cuadX - 1, cuadY - 1) || this.views.board.ownerAt(cuadX - 1, cuadY - 1) != this.turn) {
                        this.incrementScore();
                    }

                    this.views.board.setOwner(cuadX - 1, cuadY - 1, this.turn);
                    this.views.board.setVertLine(cuadX - 1, cuadY - 1, this.turn);
                    this.views.board.setVertLine(cuadX, cuadY - 1, this.turn);
                    this.views.board.setHorizLine(cuadX - 1, cuadY - 1, this.turn);
                    this.views.board.setHorizLine(cuadX - 1, cuadY, this.turn);
                }

                if (cuadY < this.views.board.rows - 1 && this.views.board.hasBox(cuadX - 1, cuadY + 1)) {
                    if (this.views.board.isOwned(cuadX - 1, cuadY + 1) && this.views.board.ownerAt(cuadX - 1, cuadY + 1) == otherPlayer(this.turn)) {
                        this.decrementOpponent();
                    }

                    if (!this.views.board.isOwned(cuadX - 1, cuadY + 1) || this.views.board.ownerAt(cuadX - 1, cuadY + 1) != this.turn) {
                        this.incrementScore();
                    }

                    this.views.board.setOwner(cuadX - 1, cuadY + 1, this.turn);
                    this.views.board.setVertLine(cuadX - 1, cuadY + 1, this.turn);
                    this.views.board.setVertLine(cuadX, cuadY + 1, this.turn);
                    this.views.board.setHorizLine(cuadX - 1, cuadY + 1, this.turn);
                    this.views.board.setHorizLine(cuadX - 1, cuadY + 2, this.turn);
                }
            }

            if (cuadX < this.views.board.columns - 1) {
                if (this.views.board.hasBox(cuadX + 1, cuadY)) {
                    if (this.views.board.isOwned(cuadX + 1, cuadY) && this.views.board.ownerAt(cuadX + 1, cuadY) == otherPlayer(this.turn)) {
                        this.decrementOpponent();
                    }

                    if (!this.views.board.isOwned(cuadX + 1, cuadY) || this.views.board.ownerAt(cuadX + 1, cuadY) != this.turn) {
                        this.incrementScore();
                    }

                    this.views.board.setOwner(cuadX + 1, cuadY, this.turn);
                    this.views.board.setVertLine(cuadX + 2, cuadY, this.turn);
                }

                if (cuadY > 0 && this.views.board.hasBox(cuadX + 1, cuadY - 1)) {
                    if (this.views.board.isOwned(cuadX + 1, cuadY - 1) && this.views.board.ownerAt(cuadX + 1, cuadY - 1) == otherPlayer(this.turn)) {
                        this.decrementOpponent();
                    }

                    if (!this.views.board.isOwned(cuadX + 1, cuadY - 1) || this.views.board.ownerAt(cuadX + 1, cuadY - 1) != this.turn) {
                        this.incrementScore();
                    }

                    this.views.board.setOwner(cuadX + 1, cuadY - 1, this.turn);
                    this.views.board.setVertLine(cuadX + 1, cuadY - 1, this.turn);
                    this.views.board.setVertLine(cuadX + 2, cuadY - 1, this.turn);
                    this.views.board.setHorizLine(cuadX + 1, cuadY - 1, this.turn);
                    this.views.board.setHorizLine(cuadX + 1, cuadY, this.turn);
                }

                if (cuadY < this.views.board.rows - 1 && this.views.board.hasBox(cuadX + 1, cuadY + 1)) {
                    if (this.views.board.isOwned(cuadX + 1, cuadY + 1) && this.views.board.ownerAt(cuadX + 1, cuadY + 1) == otherPlayer(this.turn)) {
                        this.decrementOpponent();
                    }

                    if (!this.views.board.isOwned(cuadX + 1, cuadY + 1) || this.views.board.ownerAt(cuadX + 1, cuadY + 1) != this.turn) {
                        this.incrementScore();
                    }

                    this.views.board.setOwner(cuadX + 1, cuadY + 1, this.turn);
                    this.views.board.setVertLine(cuadX + 1, cuadY + 1, this.turn);
                    this.views.board.setVertLine(cuadX + 2, cuadY + 1, this.turn);
                    this.views.board.setHorizLine(cuadX + 1, cuadY + 1, this.turn);
                    this.views.board.setHorizLine(cuadX + 1, cuadY + 2, this.turn);
                }
            }

            if (this.views.board.isComplete()) {
                this.lastActionTime = System.currentTimeMillis();
                this.deadline = System.currentTimeMillis() + 500L;
                this.turnDone = true;
                this.phase = 10;
                this.applyDamage();
                this.applyGain();
                this.beginPlacement();
            }

            this.views.board.refresh();
            return true;
        }
    }

    // Swaps box ownership along the row or column where the opponent leads most.
    private void captureLine() {
        int bestX = -1;
        int bestY = -1;
        int bestCount = 0;

        int x;
        int y;
        int count;
        for (y = 0; y < this.views.board.rows; ++y) {
            count = 0;

            for (x = 0; x <= this.views.board.columns; ++x) {
                if (this.views.board.hasBox(x, y) && this.views.board.isOwned(x, y)) {
                    if (this.views.board.ownerAt(x, y) == otherPlayer(this.turn)) {
                        ++count;
                    } else {
                        --count;
                    }
                }
            }

            if (count > bestCount || y == 0) {
                bestCount = count;
                bestY = y;
                bestX = -1;
            }
        }

        for (x = 0; x < this.views.board.columns; ++x) {
            count = 0;

            for (y = 0; y <= this.views.board.rows; ++y) {
                if (this.views.board.hasBox(x, y) && this.views.board.isOwned(x, y)) {
                    if (this.views.board.ownerAt(x, y) == otherPlayer(this.turn)) {
                        ++count;
                    } else {
                        --count;
                    }
                }
            }

            if (count > bestCount) {
                bestCount = count;
                bestY = -1;
                bestX = x;
            }
        }

        System.out.println("bestX=" + bestX);
        System.out.println("bestY=" + bestY);
        if (bestX == -1) {
            for (x = 0; x < this.views.board.columns; ++x) {
                if (this.views.board.isOwned(x, bestY)) {
                    if (this.views.board.ownerAt(x, bestY) == otherPlayer(this.turn)) {
                        this.views.board.setOwner(x, bestY, this.turn);
                        this.incrementScore();
                        this.decrementOpponent();
                    } else {
                        this.views.board.setOwner(x, bestY, otherPlayer(this.turn));
                        ++this.score[otherPlayer(this.turn)];
                        --this.score[this.turn];
                    }
                }
            }
        } else if (bestY == -1) {
            for (y = 0; y < this.views.board.rows; ++y) {
                if (this.views.board.isOwned(bestX, y)) {
                    if (this.views.board.ownerAt(bestX, y) == otherPlayer(this.turn)) {
                        this.views.board.setOwner(bestX, y, this.turn);
                        this.incrementScore();
                        this.decrementOpponent();
                    } else {
                        this.views.board.setOwner(bestX, y, otherPlayer(this.turn));
                        ++this.score[otherPlayer(this.turn)];
                        --this.score[this.turn];
                    }
                }
            }
        }

        if (this.views.board.isComplete()) {
            this.lastActionTime = System.currentTimeMillis();
            this.deadline = System.currentTimeMillis() + 500L;
            this.turnDone = true;
            this.phase = 10;
            this.applyDamage();
            this.applyGain();
            this.beginPlacement();
        }

        this.views.board.refresh();
    }

    public final boolean isPlacing() {
        return this.phase == 5;
    }

    public final boolean isUnderAttack() {
        return this.chain[this.turn] >= 3 && this.phase == 5;
    }

    public final boolean isTimeUp() {
        return System.currentTimeMillis() > this.lastActionTime + 1000L;
    }

    private void applyMarks() {
        for (int i = 0; i < 280; ++i) {
            if (this.markX[i] != -1 && this.markY[i] != -1 && System.currentTimeMillis() >= this.markTime[i]) {
                if ((this.markFlags[i] & 3) == 3) {
                    this.views.board.setVertLine(this.markX[i], this.markY[i], this.markFlags[i] >> 6 & 1);
                } else {
                    this.views.board.setHorizLine(this.markX[i], this.markY[i], this.markFlags[i] >> 6 & 1);
                }
            }
        }

    }

    private void prepareMove() {
        this.expireMarks();
        switch (this.moveKind) {
            case 1:
                this.addMark(this.cellX[this.turn], this.cellY[this.turn] - 1, 3, this.turn);
                break;
            case 2:
                this.addMark(this.cellX[this.turn], this.cellY[this.turn], 2, this.turn);
                break;
            case 3:
                this.addMark(this.cellX[this.turn], this.cellY[this.turn], 3, this.turn);
                break;
            case 4:
                this.addMark(this.cellX[this.turn] - 1, this.cellY[this.turn], 2, this.turn);
        }

    }

    private void applyEffects(boolean force) {
        for (int i = 0; i < 200; ++i) {
            if (this.effectX[i] != -1 && this.effectY[i] != -1 && (System.currentTimeMillis() >= this.effectTime[i] + 600L || force)) {
                this.views.board.setOwner(this.effectX[i], this.effectY[i], this.effectOwner[i]);
            }
        }

    }

    private void clearEffects() {
        for (int i = 0; i < 200; ++i) {
            this.effectX[i] = -1;
            this.effectY[i] = -1;
            this.effectTime[i] = -1L;
        }

    }

    private void expireEffects() {
        for (int i = 0; i < 200; ++i) {
            if (System.currentTimeMillis() > this.effectTime[i] + 2000L) {
                this.effectX[i] = -1;
                this.effectY[i] = -1;
                this.effectTime[i] = -1L;
            }
        }

    }

    private void clearMarks() {
        for (int i = 0; i < 280; ++i) {
            this.markX[i] = -1;
            this.markY[i] = -1;
            this.markTime[i] = -1L;
        }

    }

    private void expireMarks() {
        for (int i = 0; i < 280; ++i) {
            if (System.currentTimeMillis() > this.markTime[i]) {
                this.markX[i] = -1;
                this.markY[i] = -1;
                this.markTime[i] = -1L;
            }
        }

    }

    private void addEffect(int cellX, int cellY) {
        ++this.chain[this.turn];

        for (int i = 0; i < 200; ++i) {
            if (this.effectX[i] == -1 || this.effectY[i] == -1) {
                this.effectX[i] = (byte) cellX;
                this.effectY[i] = (byte) cellY;
                this.effectOwner[i] = (byte) this.turn;
                this.effectTime[i] = System.currentTimeMillis();
                return;
            }
        }

    }

    // The low bits of a mark hold the line direction, bit 6 the player.
    private void addMark(int cellX, int cellY, int dir, int player) {
        int i = 0;

        while (i < 280) {
            if (this.markX[i] == -1 || this.markY[i] == -1) {
                this.markX[i] = (byte) cellX;
                this.markY[i] = (byte) cellY;
                this.markFlags[i] = (byte) dir;
                this.markFlags[i] |= player << 6;
                this.markTime[i] = System.currentTimeMillis();
                return;
            }

            ++i;
        }

    }

    private boolean hasMark(int cellX, int cellY, int dir) {
        for (int i = 0; i < 280; ++i) {
            if (this.markX[i] == cellX && this.markY[i] == cellY && (this.markFlags[i] & 3) == dir) {
                return true;
            }
        }

        return false;
    }

    private boolean tryPlace(int cellX, int cellY, int dir) {
        boolean placed = false;
        this.expireEffects();
        if (dir == 4) {
            --cellX;
        } else if (dir == 1) {
            --cellY;
        }

        if (this.views.board.isBoxClosed(cellX, cellY) && !this.views.board.isOwned(cellX, cellY)) {
            placed = true;
            this.addEffect(cellX, cellY);
            this.incrementScore();
        }

        if (this.views.board.isBoxClosed(cellX - 1, cellY) && !this.views.board.isOwned(cellX - 1, cellY) && (dir == 1 || dir == 3)) {
            placed = true;
            this.addEffect(cellX - 1, cellY);
            this.incrementScore();
            if (this.soundOn) {
            }
        } else if (this.views.board.isBoxClosed(cellX, cellY - 1) && !this.views.board.isOwned(cellX, cellY - 1) && (dir == 4 || dir == 2)) {
            placed = true;
            this.addEffect(cellX, cellY - 1);
            this.incrementScore();
        }

        return placed;
    }

    private void incrementScore() {
        ++this.score[this.turn];
    }

    private void decrementOpponent() {
        --this.score[otherPlayer(this.turn)];
    }

    private void resetScore() {
        this.score[this.turn] = 0;
    }

    private void endTurnStats() {
        if (this.bestChain[this.turn] < this.chain[this.turn]) {
            this.bestChain[this.turn] = this.chain[this.turn];
        }

        for (int i = 0; i < 2; ++i) {
            this.chain[i] = 0;
        }

    }

    private void beginPlacement() {
        this.setStatus(2, this.turn);
        this.setStatus(5, otherPlayer(this.turn));
        this.lastActionTime = System.currentTimeMillis();
        this.deadline = System.currentTimeMillis() + 1000L;
        if (this.chain[this.turn] >= 3) {
            this.setStatus(1, this.turn);
            this.setStatus(0, otherPlayer(this.turn));
            this.deadline += 1000L;
        }

        this.phase = 5;
    }

    private static int otherPlayer(int player) {
        return (player + 1) % 2;
    }

    private void switchTurn() {
        this.setStatus(0, this.turn);
        this.setStatus(0, otherPlayer(this.turn));
        this.endTurnStats();
        this.turn = otherPlayer(this.turn);
        this.computeFlags(this.cellX[this.turn], this.cellY[this.turn]);
        this.phase = 0;
    }

    private void processKeysMenu() {
        while (this.keys.pending) {
            char key = this.keys.next();
            if (this.keys.keyKind == 0) {
                this.checkCheat(key);
                String item = this.menuItems[this.selected];
                switch (key) {
                    case '\u0000':
                    case '\u0002':
                    case '5':
                        if (this.screenState != 14 && this.screenState != 15 && this.screenState != 16 && this.screenState != 17 && this.screenState != 18 && this.screenState != 20 && this.screenState != 19 && this.screenState != 21 && this.screenState != 22) {
                            if (System.currentTimeMillis() > this.deadline + 250L + 125L) {
                                this.lastActionTime = System.currentTimeMillis();
                                this.deadline = System.currentTimeMillis() + 125L;
                                if (item.indexOf(this.texts[5]) == -1) {
                                    if (item.equals(this.texts[1])) {
                                        this.setPendingMenu(6);
                                        this.screenState = 12;
                                    } else if (item.equals(this.texts[47])) {
                                        this.loadProgress();
                                        if (this.loaded && this.level != 0) {
                                            this.setPendingMenu(4);
                                            this.screenState = 12;
                                        } else {
                                            this.setLoading(true);
                                            this.views.setProgressMax(3);
                                            this.views.loadAssets(12);
                                            this.views.loadAssets(13);
                                            this.setMenu(8);
                                            this.playerType = new byte[2];
                                            this.turn = 0;
                                            this.screenState = 14;
                                            this.textScroll = 0;
                                            this.mode = 0;
                                            this.campaign = true;
                                            this.level = 0;
                                            this.views.cursor = 0;
                                            this.highlightRow = 0;
                                            this.highlightCol = 3;
                                        }
                                    } else if (item.equals(this.texts[26])) {
                                        this.setPendingMenu(11);
                                        this.screenState = 12;
                                    } else if (item.equals(this.texts[29])) {
                                        if (this.indexOfItem(this.menuItems, this.texts[11]) != -1) {
                                            this.setPendingMenu(6);
                                            this.pendingSelected = this.indexOfItem(this.pendingItems, this.texts[47]);
                                        } else if (this.indexOfItem(this.menuItems, this.texts[18]) != -1) {
                                            this.setPendingMenu(6);
                                            this.pendingSelected = this.indexOfItem(this.pendingItems, this.texts[26]);
                                        } else {
                                            this.setPendingMenu(0);
                                            this.pendingSelected = this.indexOfItem(this.pendingItems, this.texts[1]);
                                        }

                                        this.screenState = 3;
                                    } else if (item.equals(this.texts[19])) {
                                        this.screenState = 13;
                                        this.setMenu(7);
                                    } else if (item.equals(this.texts[12])) {
                                        this.campaign = true;
                                        this.startMatch(0);
                                    } else if (item.equals(this.texts[17])) {
                                        this.setLoading(true);
                                        this.views.setProgressMax(3);
                                        this.views.loadAssets(12);
                                        this.views.loadAssets(13);
                                        this.playerType = new byte[2];
                                        this.turn = 0;
                                        this.screenState = 14;
                                        this.textScroll = 0;
                                        this.setMenu(8);
                                        this.mode = 0;
                                        this.campaign = false;
                                        this.highlightRow = 0;
                                        this.highlightCol = 3;
                                    } else if (item.equals(this.texts[18])) {
                                        this.setLoading(true);
                                        this.views.setProgressMax(3);
                                        this.views.loadAssets(12);
                                        this.views.loadAssets(13);
                                        this.playerType = new byte[2];
                                        this.turn = 0;
                                        this.screenState = 14;
                                        this.textScroll = 0;
                                        this.highlightRow = 0;
                                        this.highlightCol = 3;
                                        this.setMenu(8);
                                        this.mode = 1;
                                        this.campaign = false;
                                        this.highlightRow = 0;
                                        this.highlightCol = 3;
                                    } else if (item.equals(this.texts[11])) {
                                        this.setLoading(true);
                                        this.views.setProgressMax(3);
                                        this.views.loadAssets(12);
                                        this.views.loadAssets(13);
                                        this.playerType = new byte[2];
                                        this.turn = 0;
                                        this.screenState = 14;
                                        this.textScroll = 0;
                                        this.setMenu(8);
                                        this.mode = 0;
                                        this.campaign = true;
                                        this.level = 0;
                                        this.views.cursor = 0;
                                        this.highlightRow = 0;
                                        this.highlightCol = 3;
                                    } else if (item.equals(this.texts[4])) {
                                        this.highlightRow = 0;
                                        this.highlightCol = 3;
                                        this.screenState = 8;
                                    } else if (item.equals(this.texts[2])) {
                                        this.textScroll = 0;
                                        this.screenState = 5;
                                        this.highlightRow = -1;
                                        this.highlightCol = 3;
                                    } else if (item.equals(this.texts[3])) {
                                        this.textScroll = 0;
                                        this.screenState = 6;
                                        this.highlightRow = -1;
                                        this.highlightCol = 3;
                                    } else if (item.equals(this.texts[15])) {
                                        try {
                                            if (this.moreGamesUrl != null) {
                                                this.midlet.platformRequest(this.moreGamesUrl);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        if (this.screenState == 17) {
                            if (item.equals(this.texts[12])) {
                                this.screenState = 4;
                                this.highlightRow = -1;
                                this.highlightCol = 4;
                            } else if (item.indexOf(this.texts[5]) == -1) {
                                if (item.equals(this.texts[1])) {
                                    this.screenState = 12;
                                    this.setMenu(6);
                                } else if (item.equals(this.texts[29])) {
                                    this.screenState = 3;
                                    this.setMenu(0);
                                } else if (item.equals(this.texts[19])) {
                                    this.screenState = 13;
                                    this.setMenu(7);
                                } else if (item.equals(this.texts[2])) {
                                    this.textScroll = 0;
                                    this.screenState = 18;
                                    this.highlightRow = -1;
                                    this.highlightCol = 3;
                                } else if (item.equals(this.texts[46])) {
                                    this.screenState = 10;
                                    this.highlightRow = 0;
                                    this.highlightCol = 3;
                                }
                            }
                        } else if (this.screenState == 14) {
                            this.playerType[this.turn] = (byte) this.selected;
                            this.setupNext();
                        } else if (this.screenState == 20) {
                            this.setupNext();
                        } else if (this.screenState == 18) {
                            this.setMenu(9);
                            this.highlightRow = -1;
                            this.highlightCol = 3;
                            this.selected = this.indexOfItem(this.menuItems, this.texts[2]);
                            this.screenState = 17;
                        } else if (this.screenState == 16) {
                            if (this.campaign && this.winner == 0) {
                                this.screenState = 21;
                                this.views.loadAssets(14);
                                this.unloadMatchAssets();
                            } else if (this.winner == -1) {
                                if (this.loser != -1) {
                                    this.rematch = true;
                                    this.loser = -1;
                                    this.screenState = 4;
                                    this.highlightRow = -1;
                                    this.highlightCol = 4;
                                    this.lastActionTime = System.currentTimeMillis();
                                    this.deadline = System.currentTimeMillis() + 500L;
                                    this.phase = 8;
                                    this.turnDone = false;
                                } else if (this.phase != 9) {
                                    this.screenState = 4;
                                    this.highlightRow = -1;
                                    this.highlightCol = 4;
                                    this.phase = 8;
                                    this.lastActionTime = System.currentTimeMillis();
                                    this.deadline = System.currentTimeMillis() + 500L;
                                    this.highlightRow = -1;
                                    this.highlightCol = 4;
                                } else {
                                    this.screenState = 4;
                                    this.highlightRow = -1;
                                    this.highlightCol = 4;
                                }
                            } else {
                                this.screenState = 21;
                                this.views.loadAssets(14);
                                this.unloadMatchAssets();
                            }
                        } else if (this.screenState == 21) {
                            if (this.campaign && this.winner == 0) {
                                if (this.level < maxLevel - 1) {
                                    ++this.level;
                                    this.levelUp = true;
                                    this.setLoading(true);
                                    this.views.setProgressMax(3);
                                    this.views.loadAssets(12);
                                    this.views.unloadAssets(8);
                                    this.screenState = 15;
                                    this.highlightRow = 0;
                                    this.highlightCol = 3;
                                } else {
                                    if (this.unlockedLevels != maxLevel && (this.unlockedLevels - 1 == this.playerType[0] || this.playerType[0] == 0 || this.playerType[0] == 1)) {
                                        if (this.boardSize <= 8) {
                                            ++this.boardSize;
                                        } else if (this.boardSize <= 12) {
                                            this.boardSize += 2;
                                        } else if (this.boardSize <= 16) {
                                            this.boardSize += 4;
                                        }

                                        ++this.unlockedLevels;
                                        this.unlockedNew = true;
                                    } else {
                                        this.unlockedNew = false;
                                    }

                                    this.level = 0;
                                    this.views.cursor = 0;
                                    this.screenState = 22;
                                    this.views.loadAssets(18);
                                    this.lastActionTime = System.currentTimeMillis();
                                    this.deadline = System.currentTimeMillis() + 1300L;
                                    this.highlightRow = 0;
                                    this.highlightCol = -1;
                                }

                                this.saveProgress();
                            } else {
                                this.setLoading(true);
                                this.views.unloadAssets(8);
                                this.openMenu();
                                this.screenState = 12;
                                this.setMenu(6);
                                this.highlightRow = 0;
                                this.highlightCol = -1;
                            }
                        } else if (this.screenState == 22) {
                            this.saveProgress();
                            this.setLoading(true);
                            this.views.unloadAssets(18);
                            this.openMenu();
                            this.setMenu(6);
                            this.screenState = 12;
                        } else if (this.screenState == 19) {
                            this.lastActionTime = System.currentTimeMillis();
                            this.deadline = System.currentTimeMillis() + 1300L;
                            this.phase = 11;
                            this.fadeAlpha = 128;
                            this.highlightRow = -1;
                            this.highlightCol = 4;
                            this.screenState = 4;
                        } else {
                            this.startMatch(this.mode);
                        }
                        break;
                    case '\u0001':
                        if (this.screenState == 6) {
                            this.setMenu(0);
                            this.highlightRow = 0;
                            this.highlightCol = -1;
                            this.selected = this.indexOfItem(this.menuItems, this.texts[3]);
                            this.screenState = 3;
                        } else if (this.screenState == 5) {
                            this.setMenu(7);
                            this.highlightRow = 0;
                            this.highlightCol = -1;
                            this.selected = this.indexOfItem(this.menuItems, this.texts[2]);
                            this.screenState = 13;
                        } else if (this.screenState == 18) {
                            this.setMenu(9);
                            this.highlightRow = 0;
                            this.highlightCol = 3;
                            this.selected = this.indexOfItem(this.menuItems, this.texts[2]);
                            this.screenState = 17;
                        } else if (this.screenState == 17) {
                            this.screenState = 4;
                            this.views.unloadAssets(11);
                            this.views.unloadAssets(14);
                            this.highlightRow = -1;
                            this.highlightCol = 4;
                        } else if (this.screenState != 14 && this.screenState != 15) {
                            if (item.equals(this.texts[12]) || item.equals(this.texts[11])) {
                                this.setMenu(0);
                                this.highlightRow = 0;
                                this.highlightCol = -1;
                                this.selected = 0;
                            } else if (this.screenState == 20) {
                                this.screenState = 14;
                                this.textScroll = 0;
                                this.selected = 0;
                                this.highlightRow = 0;
                                this.highlightCol = 3;
                            }
                        } else {
                            this.setMenu(6);
                            this.highlightRow = 0;
                            this.highlightCol = -1;
                            this.openMenu();
                            this.screenState = 12;
                            this.selected = 0;
                        }
                        break;
                    case '\u0003':
                    case '4':
                        if (this.screenState == 14) {
                            this.textScroll = 0;
                            if (this.selected > 0) {
                                --this.selected;
                            } else {
                                this.selected = this.unlockedLevels - 1;
                            }
                        }
                        break;
                    case '\u0004':
                    case '6':
                        if (this.screenState == 14) {
                            this.textScroll = 0;
                            if (this.selected < this.unlockedLevels - 1) {
                                ++this.selected;
                            } else {
                                this.selected = 0;
                            }
                        }
                        break;
                    case '\u0005':
                    case '2':
                        if (this.screenState != 5 && this.screenState != 18 && this.screenState != 6) {
                            if (this.screenState != 14 && this.screenState != 20 && this.screenState != 15 && this.screenState != 16) {
                                if (this.selected > 0) {
                                    --this.selected;
                                } else {
                                    this.selected = this.itemCount - 1;
                                }

                                this.keyRepeatUntil = System.currentTimeMillis() + 300L;
                                this.keyPressTime = System.currentTimeMillis();
                            } else if (this.screenState == 14 && this.textScroll > 0) {
                                --this.textScroll;
                            }
                        } else if (this.textScroll > 0) {
                            --this.textScroll;
                        }
                        break;
                    case '\u0006':
                    case '8':
                        if (this.screenState != 5 && this.screenState != 6 && this.screenState != 18) {
                            if (this.screenState != 14 && this.screenState != 20 && this.screenState != 15 && this.screenState != 16) {
                                if (this.selected < this.itemCount - 1) {
                                    ++this.selected;
                                } else {
                                    this.selected = 0;
                                }

                                this.keyRepeatUntil = System.currentTimeMillis() + 300L;
                                this.keyPressTime = System.currentTimeMillis();
                            } else if (this.screenState == 14) {
                                ++this.textScroll;
                            }
                        } else {
                            ++this.textScroll;
                        }
                }
            }
        }

    }

    private void setupNext() {
        if (!this.campaign) {
            if (this.turn == 1) {
                this.startMatch(this.mode);
            } else {
                ++this.turn;
                this.selected = 0;
                this.screenState = 14;
                this.textScroll = 0;
                this.highlightRow = 0;
                this.highlightCol = 3;
            }
        } else {
            this.levelUp = false;
            this.screenState = 15;
            this.highlightRow = 0;
            this.highlightCol = 3;
        }

    }

    private void processMenuFrame() {
        this.processKeysMenu();
        switch (this.screenState) {
            case 1:
                if (this.now >= this.deadline) {
                    this.setMenu(0);
                    this.screenState = 3;
                }
                break;
            case 3:
            case 12:
            case 13:
                if (System.currentTimeMillis() > this.deadline + 125L && this.pendingItems != null) {
                    this.menuItems = this.pendingItems;
                    this.itemCount = this.menuItems.length;
                    this.selected = this.pendingSelected;
                    this.pendingItems = null;
                }
                break;
            case 11:
                this.updateDelay();
                break;
            case 19:
                if (this.fadeAlpha > 0) {
                    this.fadeAlpha -= 32;
                }
        }

    }

    private void updatePlaying() {
        switch (this.screenState) {
            case 0:
                this.updateSplash();
                break;
            case 1:
                this.updateCover();
                break;
            case 2:
                this.updateSoundToggle();
                break;
            case 3:
            case 5:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                this.processMenuFrame();
                break;
            case 4:
                this.updateGame();
                break;
            case 8:
                this.updateConfirm();
                break;
            case 10:
                this.updateConfirm();
        }

    }

    public final void keyPressed(int code) {
        this.keys.press(code);
    }

    public final void keyReleased(int code) {
        this.keys.release(code);
    }

    public final void paint(Graphics g) {
        Graphics gx = this.buffer.getGraphics();
        switch (this.screenState) {
            case 0:
                this.views.drawSplash(gx);
                break;
            case 1:
                this.views.drawCover(gx);
                break;
            case 2:
                this.views.drawQuestion(gx, this.texts[8].toCharArray());
                this.views.drawFooter(gx);
                break;
            case 3:
            case 11:
            case 12:
            case 13:
                this.views.drawMenu(gx);
                break;
            case 4:
            case 16:
                this.views.drawPlayfield(gx);
                if (this.screenState == 16) {
                    this.views.drawCenteredMessage(gx);
                }

                this.views.drawFooter(gx);
                break;
            case 5:
                this.views.drawInstructions(gx);
                this.views.drawFooter(gx);
                break;
            case 6:
                this.views.drawAbout(gx);
                this.views.drawFooter(gx);
                break;
            case 8:
            case 10:
                this.views.drawQuestion(gx, this.texts[14].toCharArray());
                this.views.drawFooter(gx);
                break;
            case 14:
                this.views.drawCharacterSelect(gx);
                this.views.drawFooter(gx);
                break;
            case 15:
                this.views.drawStageMap(gx);
                this.views.drawFooter(gx);
                break;
            case 17:
                this.views.drawPlayfield(gx);
                this.views.drawPauseMenu(gx);
                this.views.drawFooter(gx);
                break;
            case 18:
                this.views.drawPlayfield(gx);
                this.views.drawPauseInstructions(gx);
                this.views.drawFooter(gx);
                break;
            case 19:
                this.views.drawVsScreen(gx);
                if (this.fadeAlpha <= 0) {
                    this.views.drawFooter(gx);
                }
                break;
            case 20:
                this.views.clearScreen(gx);
                this.views.drawFooter(gx);
                break;
            case 21:
                this.views.drawMatchResult(gx, this.mode == 1, this.winner == 0);
                this.views.drawFooter(gx);
                break;
            case 22:
                this.views.drawCampaignComplete(gx);
                this.views.drawFooter(gx);
                break;
            case 99:
                this.views.drawProgressBar(gx);
        }

        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // Runs at roughly 25 frames per second.
    public final void gameLoop() {
        this.running = true;
        while (this.running) {
            this.now = System.currentTimeMillis() - this.startTime;
            this.updatePlaying();
            this.repaint();
            this.serviceRepaints();
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - this.startTime) - this.now < 40L) {
                sleep(40 - (int) (elapsed - this.now));
            } else {
                sleep(5);
            }
        }
    }
}
