/*
 * Runs the game's start-up and screen navigation: once registered with the shared randomSource,
 * onSizeChanged advances a setup state machine that first links resource pack 0, then on a first
 * run decodes scoring tables, checks the save record stores, reads the profile, score and buffer
 * records and picks a language before showing the first screen. showScreen maps numeric screen ids
 * to new LevelScreen instances, or to other ids through recursive calls, and pushes the chosen
 * screen as a dialog. pendingScreen, firstRun, options and gameSettings are shared state that
 * several ids read or change. onEnter writes settings and the game when the save store is dirty,
 * and handleEvent's -111 path saves, notifies the focused widget once and exits the application.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameFlow extends GameCore {
    public int setupPhase = 0;
    public boolean active;
    public RingBuffer dataLoader;
    public PixelScorer worldData;
    /**
     * Three Timeline children created in the constructor; addPanelListener removes a drawable from
     * all three.
     */
    public Timeline[] panels;
    public CheatCodes cheatCodes;
    public SaveManager saveStore;
    public SpriteLoader sceneManager;
    public StageController gameSettings;
    public ScoreTracker playerState;
    public AudioController audio;
    /**
     * Player profile filled from save record 1 during setup and changed by several screen ids (hp,
     * maxMp, ready, name).
     */
    public Character options;
    public int deviceType;
    public boolean needsReset;
    /**
     * When non-zero, the next showScreen call uses this id instead of its argument and resets it
     * to 0.
     */
    public int pendingScreen;
    /**
     * Chooses setup phase 1 (full load) over phase 2 after pack 0 links; screen 44 sets it to
     * false.
     */
    public boolean firstRun;
    /**
     * Holds the language index only when it is 3, 4, 5, 7 or 8; otherwise it keeps its initial 0.
     */
    public byte cachedLocale;
    /**
     * Created lazily by getRenderer and then reused.
     */
    public GameModel renderer;

    public GameFlow() {
        this.panels = new Timeline[3];
        this.cachedLocale = 0;
        this.firstRun = true;
        this.pendingScreen = 0;
        this.active = true;
        // Each panel is registered with randomSource before this object is, so the panels are
        // added first.
        for (int i = 0; i < 3; i++) {
            this.panels[i] = new Timeline();
            LaneScreen.context.resources.randomSource.addChild(this.panels[i]);
        }
        this.cheatCodes = new CheatCodes();
        this.saveStore = new SaveManager();
        this.sceneManager = new SpriteLoader();
        this.options = new Character();
        this.deviceType = LaneScreen.application.getMoreGamesMode();
        // Registering this object with randomSource is undone at the end of setup phases 1 and 2
        // and at the start of every showScreen call.
        LaneScreen.context.resources.randomSource.addChild(this);
    }

    /**
     * Events are dropped while active is false, which onEnter arranges for the duration of a save.
     */
    public final void dispatchEvent(int channel, int event) {
        if (this.active) {
            // The target is the currentNode of the shared context's resources, cast to GameFlow,
            // not necessarily this instance's.
            Widget n1 = ((GameFlow) LaneScreen.context.resources).currentNode;
            n1.dispatch(n1, channel, event);
        }
    }

    /**
     * Delegates straight to GameCore.isLocked with no extra condition.
     */
    public final boolean isBlocked() {
        return super.isLocked();
    }

    /**
     * Ignores width and height; each call advances at most one setup phase, so phase 0 repeats
     * until linkPeer reports pack 0 present.
     */
    public final void onSizeChanged(int width, int height) {
        int i;
        // setupPhase runs 0 until resource pack 0 is linked, then 1 on a first run or 2 otherwise,
        // then 3, where nothing more happens.
        switch (this.setupPhase) {
            case 0:
                // linkPeer returns true only when pack 0 is present; if its group is already owned
                // by this, it returns true without calling setActive again.
                if (linkPeer(true, true)) {
                    if (this.firstRun) {
                        this.setupPhase = 1;
                        return;
                    } else {
                        this.setupPhase = 2;
                        return;
                    }
                }
                return;
            case 1:
                this.sceneManager.getSprite(1, false);
                this.sceneManager.getSprite(13, false);
                this.sceneManager.getSprite(15, false);
                this.sceneManager.getSprite(14, false);
                this.sceneManager.getSprite(16, false);
                this.sceneManager.getSprite(17, false);
                this.gameSettings = new StageController();
                this.playerState = new ScoreTracker();
                this.worldData = new PixelScorer();
                PixelScorer pixelScorer = this.worldData;
                // Only sprite 1 is read with true here; its objects 0 to 6 hold the tables below,
                // with object 4 used directly as the rules image.
                ObjectReader data = ((GameFlow) LaneScreen.context.resources).sceneManager.getSprite(1, true);
                byte[] colorData = (byte[]) data.getObject(0);
                byte[] keyData = (byte[]) data.getObject(1);
                byte[] patternData = (byte[]) data.getObject(2);
                byte[] statData = (byte[]) data.getObject(3);
                byte[] extraData = (byte[]) data.getObject(5);
                byte[] percentData = (byte[]) data.getObject(6);
                pixelScorer.rules = (ImageData) data.getObject(4);
                int p1 = 0;
                // Four entries of four unsigned bytes each, 16 bytes in all, each combined by
                // LaneScreen.argb into one int of history.
                for (i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        pixelScorer.history[(i * 2) + j] = LaneScreen.argb(colorData[p1] & 0xff, colorData[p1 + 1] & 0xff, colorData[p1 + 2] & 0xff, colorData[p1 + 3] & 0xff);
                        p1 += 4;
                    }
                }
                p1 = 0;
                for (i = 0; i < 41; i++) {
                    // Big-endian short: bytes 0x01 then 0x2C give 0x012C, which is 300; the sign
                    // extension of the high byte is dropped by the cast to short.
                    pixelScorer.keyTable[i] = (short) ((keyData[p1 + 1] & 0xff) | (keyData[p1] << 8));
                    p1 += 2;
                    // Each of the 41 records is 10 bytes (a 2-byte key plus two 4-byte values), so
                    // keyData is read for 410 bytes.
                    for (int j = 0; j < 2; j++) {
                        pixelScorer.fullTable[(i * 2) + j] = LaneScreen.argb(keyData[p1] & 0xff, keyData[p1 + 1] & 0xff, keyData[p1 + 2] & 0xff, keyData[p1 + 3] & 0xff);
                        p1 += 4;
                    }
                }
                p1 = 0;
                // Each of the 680 records is 18 bytes (a 2-byte key plus four 4-byte values),
                // 12240 bytes in all.
                for (i = 0; i < 680; i++) {
                    pixelScorer.patternTable[i] = (short) ((patternData[p1 + 1] & 0xff) | (patternData[p1] << 8));
                    p1 += 2;
                    for (int j = 0; j < 2; j++) {
                        for (int k = 0; k < 2; k++) {
                            // probTable is two planes of 1360 ints selected by j; for i = 5, j =
                            // 1, k = 0 the index is 1360 + 10 = 1370.
                            pixelScorer.probTable[((j * 680) * 2) + (i * 2) + k] = LaneScreen.argb(patternData[p1] & 0xff, patternData[p1 + 1] & 0xff, patternData[p1 + 2] & 0xff, patternData[p1 + 3] & 0xff);
                            p1 += 4;
                        }
                    }
                }
                p1 = 0;
                // Six bytes read as three min/max pairs, one pair per index.
                for (i = 0; i < 3; i++) {
                    pixelScorer.minCounts[i] = statData[p1];
                    pixelScorer.maxCounts[i] = statData[p1 + 1];
                    p1 += 2;
                }
                p1 = 0;
                // 13 * 3 * 3 = 117 bytes, placed through cellIndex rather than in sequential
                // order.
                for (i = 0; i < 13; i++) {
                    for (int j = 0; j < 3; j++) {
                        for (int k = 0; k < 3; k++) {
                            pixelScorer.extraTable[LaneScreen.cellIndex(i, j, k)] = extraData[p1];
                            p1++;
                        }
                    }
                }
                p1 = 0;
                // 27 bytes read as nine triples, giving percent, mulFactor and baseStat for index
                // i * 3 + j.
                for (i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        pixelScorer.percent[(i * 3) + j] = percentData[p1];
                        p1++;
                        pixelScorer.mulFactor[(i * 3) + j] = percentData[p1];
                        p1++;
                        pixelScorer.baseStat[(i * 3) + j] = percentData[p1];
                        p1++;
                    }
                }
                this.audio = new AudioController();
                this.dataLoader = new RingBuffer();
                // Casting the long millisecond clock to int keeps only its low 32 bits.
                LaneScreen.context.screenId = (int) System.currentTimeMillis();
                StateFlag displayState = LaneScreen.getClock();
                if (!displayState.enabled) {
                    displayState.enabled = true;
                }
                // Find out which save record stores are already present
                SaveManager saves = this.saveStore;
                boolean allPresent = true;
                // Every flag is cleared first so that only stores found missing below end up
                // marked.
                for (i = 0; i < saves.dirtyFlags.length; i++) {
                    for (int j = 0; j < saves.dirtyFlags[i].length; j++) {
                        saves.dirtyFlags[i][j] = false;
                    }
                }
                // Only row 0 of dirtyFlags is probed, for record names 0, 1 and 2.
                for (i = 0; i < 1; i++) {
                    for (int j = 0; j < 3; j++) {
                        Bundle recordName = LaneScreen.saveFileName(j, (byte) i);
                        boolean exists;
                        try {
                            // Opening with createIfNecessary false throws RecordStoreException,
                            // including RecordStoreNotFoundException, when the store does not
                            // exist, which is treated as missing.
                            RecordStore.openRecordStore(LaneScreen.toJavaString(recordName), false).closeRecordStore();
                            exists = true;
                        } catch (RecordStoreException e) {
                            exists = false;
                        }
                        if (!exists) {
                            allPresent = false;
                            saves.dirtyFlags[i][j] = true;
                        }
                    }
                }
                boolean load;
                // With every store present the records are checked and loaded; otherwise
                // resetGame's return value alone decides whether loading happens.
                if (allPresent) {
                    this.saveStore.checkRecords();
                    load = true;
                } else {
                    load = this.saveStore.resetGame();
                }
                // When load is false nothing is read and no screen is shown here, but setup still
                // finishes below.
                if (load) {
                    RecordBuffer profileReader = new RecordBuffer(LaneScreen.saveFileName(1, this.saveStore.recordIds[1]), (byte) 0);
                    profileReader.skip(0);
                    Character profile = ((GameFlow) LaneScreen.context.resources).options;
                    StageController stage = ((GameFlow) LaneScreen.context.resources).gameSettings;
                    // Fields are read in a fixed sequence, so this order must match the layout the
                    // profile record was written with.
                    profile.status = profileReader.readShort();
                    profile.ready = profileReader.readByte() == 1;
                    profile.visible = profileReader.readByte() == 1;
                    profile.hp = profileReader.readByte();
                    profile.maxMp = profileReader.readByte();
                    profile.xp = profileReader.readByte();
                    profile.maxHp = profileReader.readByte();
                    profile.speed = profileReader.readByte();
                    profile.agility = profileReader.readByte();
                    for (i = 0; i < 2; i++) {
                        profile.atkBase[i] = profileReader.readByte();
                        profile.atkScale[i] = profileReader.readByte();
                    }
                    profile.mp = profileReader.readByte();
                    profile.exp = profileReader.readByte();
                    for (i = 0; i < 2; i++) {
                        profile.defBase[i] = profileReader.readByte();
                        profile.defScale[i] = profileReader.readByte();
                    }
                    profile.slot = (short) profileReader.readByte();
                    // The stage settings are copied from the profile fields just read, before the
                    // remaining profile fields are read.
                    stage.mode = profile.mp;
                    stage.phase = profile.exp;
                    for (i = 0; i < 2; i++) {
                        stage.values[i] = profile.defBase[i];
                        stage.levels[i] = profile.defScale[i];
                    }
                    stage.variant = profile.slot;
                    profile.level = profileReader.readByte();
                    Equipment extra = profile.weapon;
                    for (i = 0; i < 2; i++) {
                        extra.values[i] = profileReader.readByte();
                    }
                    profile.dead = profileReader.readByte() == 1;
                    // When exp is 0, slot 0 of the stage is replaced by the profile level, with
                    // levels[0] set to 0 if dead and 1 otherwise.
                    if (profile.exp == 0) {
                        stage.values[0] = profile.level;
                        stage.levels[0] = profile.dead ? 0 : 1;
                    }
                    // The name is stored as a character count followed by its bytes
                    Bundle name = profile.name;
                    // nameLength counts characters and is applied by substring below, while
                    // byteCount counts the bytes copied.
                    int nameLength = profileReader.readInt();
                    short byteCount = profileReader.readShort();
                    // One extra byte holds the trailing 0; for byteCount 3 holding "ABC" the
                    // buffer is A, B, C, 0.
                    byte[] nameBytes = new byte[byteCount + 1];
                    if (byteCount != 0) {
                        // The bytes are copied straight out of the reader's data array, so pos is
                        // advanced by hand to keep later reads aligned.
                        System.arraycopy(profileReader.data, profileReader.pos, nameBytes, 0, byteCount);
                        profileReader.pos += byteCount;
                    }
                    nameBytes[byteCount] = 0;
                    name.set(new Bundle(new Bundle(nameBytes)).substring(0, nameLength));
                    profileReader.close();

                    RecordBuffer scoreReader = new RecordBuffer(LaneScreen.saveFileName(0, this.saveStore.recordIds[0]), (byte) 0);
                    // The first 6 bytes of the score record are skipped before gameSettings reads
                    // its part.
                    scoreReader.skip(6);
                    GameFlow game = (GameFlow) LaneScreen.context.resources;
                    game.gameSettings.readFrom(scoreReader);
                    ScoreTracker tracker = game.playerState;
                    // Per category the order is count, score count and total, each a 4-byte int,
                    // 36 bytes in all.
                    for (i = 0; i < 3; i++) {
                        tracker.countByCategory[i] = scoreReader.readInt();
                        tracker.scoreCountByCategory[i] = scoreReader.readInt();
                        tracker.totalByCategory[i] = scoreReader.readInt();
                    }
                    for (i = 0; i < 15; i++) {
                        tracker.recentScores[i] = scoreReader.readInt();
                    }
                    tracker.currentCategory = scoreReader.readByte();
                    for (i = 0; i < 9; i++) {
                        tracker.bucketFlags[i] = scoreReader.readByte() == 1;
                    }
                    for (i = 0; i < 5; i++) {
                        tracker.achievedFlags[i] = scoreReader.readByte() == 1;
                    }
                    tracker.perfectRuns = scoreReader.readInt();
                    tracker.perfectCount = scoreReader.readInt();
                    tracker.focusIndex = scoreReader.readShort();
                    tracker.clearCount = scoreReader.readInt();
                    tracker.specialCount = scoreReader.readInt();
                    tracker.bonusCount = scoreReader.readShort();
                    tracker.bestCombo = scoreReader.readShort();
                    tracker.maxLevel = scoreReader.readShort();
                    tracker.runScore = scoreReader.readShort();
                    tracker.newAchievements[0] = scoreReader.readByte() == 1;
                    tracker.newAchievements[1] = scoreReader.readByte() == 1;
                    tracker.scoreRecord.readFrom(scoreReader);
                    tracker.timeRecord.readFrom(scoreReader);
                    tracker.comboRecord.readFrom(scoreReader);
                    tracker.statsRecord.load(scoreReader);
                    scoreReader.close();

                    RecordBuffer bufferReader = new RecordBuffer(LaneScreen.saveFileName(2, this.saveStore.recordIds[2]), (byte) 0);
                    // The buffer record's first 70 bytes are skipped before dataLoader reads the
                    // rest.
                    bufferReader.skip(70);
                    ((GameFlow) LaneScreen.context.resources).dataLoader.load(bufferReader);
                    bufferReader.close();

                    // Language comes from the JAD property, else from the device locale
                    if (phase == 0) {
                        String appProperty = ((MIDlet) LaneScreen.application).getAppProperty("Flight-Language");
                        // A missing property and "auto" both become "detect", which maps to 1;
                        // "menu" maps to 2; anything else goes through languageIndex.
                        if (appProperty == null || appProperty.equals("auto")) {
                            appProperty = "detect";
                        }
                        String lang_code = new String(appProperty);
                        phase = lang_code.equals("detect") ? (byte) 1 : lang_code.equals("menu") ? (byte) 2 : LaneScreen.languageIndex(lang_code);
                    }
                    byte language = phase;
                    if (language == 1) {
                        // Value 1 defers to the device locale, resolved once into lastKey from the
                        // first two characters of microedition.locale.
                        if (lastKey == 0) {
                            String locale = System.getProperty("microedition.locale");
                            String code;
                            if (locale == null) {
                                // A null locale becomes "fail", which maps back to 1.
                                code = "fail";
                            } else {
                                code = locale.substring(0, 2);
                            }
                            code = new String(code);
                            lastKey = code.equals("fail") ? (byte) 1 : LaneScreen.languageIndex(code);
                        }
                        language = lastKey;
                    }
                    // Only indices 3, 4, 5, 7 and 8 set a level and go to screen 64; 1, 2 and any
                    // other value go to screen 39, so "menu" ends at 39.
                    switch (language) {
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 8:
                            this.sceneManager.setLevel(language);
                            this.cachedLocale = language;
                            showScreen(64);
                            break;
                        default:
                            showScreen(39);
                            break;
                    }
                }
                // Removal and setupPhase 3 stop any further setup work, whether or not data was
                // loaded.
                LaneScreen.context.resources.randomSource.removeChild(this);
                this.setupPhase = 3;
                return;
            case 2:
                // A repeat start marks every save record dirty and resets audio instead of
                // reloading, then goes straight to screen 64.
                this.saveStore.markAllDirty();
                this.audio.reset();
                LaneScreen.context.resources.randomSource.removeChild(this);
                this.setupPhase = 3;
                showScreen(64);
                return;
            default:
                return;
        }
    }

    /**
     * Ids not listed in the switch leave next null, so nothing is pushed; ids that redirect call
     * showScreen again, and by then pendingScreen is already 0.
     */
    public final void showScreen(int id) {
        LevelScreen next = null;
        // The removal is repeated on every call, including recursive ones.
        LaneScreen.context.resources.randomSource.removeChild(this);
        if (this.pendingScreen != 0) {
            id = this.pendingScreen;
            this.pendingScreen = 0;
        }
        // Screen classes that get a new instance are pushed as a dialog at the end; other ids act
        // only through popDialog or further showScreen calls.
        switch (id) {
            case 1:
                LaneScreen.popDialog(id);
                break;
            case 26:
                // About (VersionScreen). No code leads to 26, 36, 49 or 66, only menu entries in the
                // packs, so which of the four menu leaves (about, settings, awards, statistics) each
                // one is is not in the code: this order is a choice.
                next = new VersionScreen();
                break;
            case 27:
                next = new ShopScreen(false);
                break;
            case 28:
                // CareerStartScreen (pack 29): PlayScreen's 76 sets the mode and comes here, so 28 is a game
                // setup screen; CareerStartScreen is the one left of that family (GameScreen, the player's
                // bowler under res 5 + name).
                next = new CareerStartScreen();
                break;
            case 29:
                next = new ShopScreen(true);
                break;
            case 30:
                next = new InfoScreen(14, 15, 25, 0, 24, 1, false, 0, 0, 0);
                break;
            case 31:
                next = new InfoScreen(10, 11, 27, 5, 24, 1, true, 1, 25, 0);
                break;
            case 33:
                next = new ComparisonLabel();
                break;
            case 34:
                this.sceneManager.lastLevel = -1;
                // This loop ends only when popDialog(7) leaves focusTarget null.
                while (this.focusTarget != null) {
                    LaneScreen.popDialog(7);
                }
                // Audio is reset on every entry to 34, and queued is set only when the game stack
                // is not a tutorial.
                this.audio.reset();
                ((GameFlow) LaneScreen.context.resources).sceneManager.releaseSprite(3);
                if (!this.gameSettings.stack.isTutorial()) {
                    this.audio.queued = true;
                }
                next = new LaneScreen(42);
                break;
            case 35:
                // needsReset must be set before the shared path for screen 34 runs.
                this.needsReset = true;
                showScreen(34);
                break;
            case 36:
                // Sound, vibration and music settings (ShopMenu, pack 25): reached only from menu
                // entries; it saves and goes back (24, then 1).
                next = new ShopMenu();
                break;
            case 37:
                // Screens 40 and 46 are each shown, then the current focusTarget is removed from
                // the three panels and destroyed, before 38 is shown last.
                showScreen(40);
                addPanelListener((Drawable) this.focusTarget);
                this.focusTarget.destroy();
                showScreen(46);
                addPanelListener((Drawable) this.focusTarget);
                this.focusTarget.destroy();
                showScreen(38);
                break;
            case 38:
                next = new CampScreen();
                break;
            case 39:
                next = new SoundMenu();
                break;
            case 40:
                this.sceneManager.lastLevel = -1;
                while (this.focusTarget != null) {
                    LaneScreen.popDialog(7);
                }
                next = new SettingsMenu();
                break;
            case 42:
                next = new InfoScreen(21, 23, 27, 5, 24, 1, true, 1, 69, 0);
                break;
            case 43:
                next = new InfoScreen(21, 22, 25, 0, 24, 1, false, 0, 0, 0);
                break;
            case 44:
                // The only place in this class that clears firstRun, so a later setup takes phase
                // 2 instead of phase 1.
                this.firstRun = false;
                this.sceneManager.lastLevel = -1;
                while (this.focusTarget != null) {
                    LaneScreen.popDialog(7);
                }
                next = new BowlingScreen();
                break;
            case 46:
                // The menu between the main menu 40 and the tutorial menu 38 (the back stack that 37
                // builds): a plain list whose entries are screen ids, the pack-35 screen.
                next = new PlayMenu();
                break;
            case 47:
                next = new BattleScreen();
                break;
            case 48:
                LaneScreen.clearDirty();
                next = new RoundScreen();
                break;
            case 49:
                // Awards list (ItemMenu, pack 31): beside 47, the new-award screen, and like it needs
                // pack 9; reached only from menu entries.
                next = new ItemMenu();
                break;
            case 50:
                // hp 1 here contrasts with the 0 set by ids 78 to 80 before LevelSelectScreen.
                this.options.hp = 1;
                next = new PlayScreen();
                break;
            case 51:
                next = new RatingScreen((byte) 1);
                break;
            case 52:
                next = new RatingScreen((byte) 3);
                break;
            case 53:
                next = new RatingScreen((byte) 0);
                break;
            case 54:
                next = new RatingScreen((byte) 2);
                break;
            case 56:
                next = new InfoScreen(16, 17, 27, 5, 24, 1, true, 1, 6, 0);
                break;
            case 58:
                showScreen(34);
                break;
            case 62:
            case 63:
                boolean disposing;
                // 62 passes true and 63 passes false to whichever panel is chosen below.
                if (id == 62) {
                    disposing = true;
                } else {
                    disposing = false;
                }
                // Timed or target stacks get a TargetSelector; every other stack gets a
                // ResultPanel.
                if (this.gameSettings.stack.isTimed() || this.gameSettings.stack.isTarget()) {
                    next = new TargetSelector(disposing);
                    break;
                } else {
                    next = new ResultPanel(disposing);
                    break;
                }
            case 64:
                // The last argument is 1 when the profile status is non-zero and 0 otherwise.
                next = new InfoScreen(25, 20, 27, 5, 26, 25, true, 101, 100, this.options.status != 0 ? 1 : 0);
                break;
            case 65:
                // Title splash (CutsceneScreen, packs 19/20): it shows the locale set by 39 and plays
                // music, so it follows the sound prompt 64 (whose 100/101 come here), then 85.
                next = new CutsceneScreen();
                break;
            case 66:
                // Statistics (ItemListScreen, pack 40): reached only from menu entries.
                next = new ItemListScreen();
                break;
            case 67:
                ChoiceNode stack = this.gameSettings.stack;
                // OptionsScreen gets 1 for classic, timed or target stacks and 0 for the rest.
                next = new OptionsScreen(stack.isClassic() || stack.isTimed() || stack.isTarget() ? 1 : 0);
                break;
            case 75:
                // A ready profile goes to 67; otherwise 58, which itself redirects to 34.
                if (this.options.ready) {
                    showScreen(67);
                    break;
                }
                showScreen(58);
                break;
            case 78:
                // All three level-select ids clear hp; they differ only in maxMp: 78 sets 0, 79
                // sets 2, 80 sets 1.
                this.options.hp = 0;
                this.options.maxMp = 0;
                next = new LevelSelectScreen();
                break;
            case 79:
                this.options.hp = 0;
                this.options.maxMp = 2;
                next = new LevelSelectScreen();
                break;
            case 80:
                this.options.hp = 0;
                this.options.maxMp = 1;
                next = new LevelSelectScreen();
                break;
            case 82:
                LaneScreen.clearDirty();
                // Mode 3 and phase 0 are set before loadAssets so that the assets match them, then
                // 75 decides where to go.
                this.gameSettings.mode = 3;
                this.gameSettings.phase = 0;
                this.gameSettings.loadAssets();
                showScreen(75);
                break;
            case 83:
                LaneScreen.clearDirty();
                showScreen(1);
                break;
            case 84:
                if (SaveManager.canSave()) {
                    next = new InfoScreen(12, 13, 27, 5, 24, 1, true, 1, 72, 0);
                    break;
                }
                showScreen(40);
                break;
            case 85:
                // An empty name takes priority and leads to 29 after setLevel(0); otherwise ready
                // goes to 54 and not ready to 86.
                if (this.options.name.equalsText(LaneScreen.toBundle(""))) {
                    this.options.setLevel(0);
                    showScreen(29);
                    break;
                } else if (this.options.ready) {
                    showScreen(54);
                    break;
                } else {
                    showScreen(86);
                    break;
                }
            case 86:
                // When saving is possible 86 goes to 75 directly; otherwise 87 loads assets first
                // and then goes to 75.
                if (SaveManager.canSave()) {
                    showScreen(75);
                    break;
                } else {
                    showScreen(87);
                    break;
                }
            case 87:
                this.gameSettings.loadAssets();
                showScreen(75);
                break;
        }
        // The new screen is attached to this object before pushDialog places it with type 2 and
        // -2.
        if (next != null) {
            next.attach(this);
            LaneScreen.pushDialog((byte) 2, next, -2);
        }
    }

    /**
     * Despite its name, removes n from each of the three panels; it adds nothing.
     */
    public final void addPanelListener(Drawable n) {
        for (int i = 0; i < 3; i++) {
            this.panels[i].removeChild(n);
        }
    }

    /**
     * Attaches or detaches pack 0's group and ColorBox; nothing changes when the pack's state is
     * not 6.
     */
    private boolean linkPeer(boolean add, boolean channel) {
        ObjectReader data = this.sceneManager.getSprite(0, true);
        boolean present = data.state == 6;
        if (present) {
            Widget maskGroup = (Group) data.getObject(0);
            ColorBox par = (ColorBox) data.getObject(1);
            if (add) {
                // The owner check keeps repeated calls from re-running setOwner and setActive once
                // this already owns the group.
                if (maskGroup.owner != this) {
                    maskGroup.setOwner(this);
                    par.setActive(channel);
                }
            } else {
                // Detaching clears the owner and deactivates the box even when another object owns
                // the group.
                maskGroup.setOwner(null);
                par.setActive(false);
            }
        }
        // Returns true only for an attach with the pack present, so setLoading(false) always
        // returns false.
        return add && present;
    }

    /**
     * The first call creates a Level and every later call returns the same instance.
     */
    public final GameModel getRenderer() {
        if (this.renderer == null) {
            this.renderer = new Level();
        }
        return this.renderer;
    }

    /**
     * Attaches with the ColorBox inactive, unlike setup phase 0, which passes true.
     */
    public final boolean setLoading(boolean add) {
        return linkPeer(add, false);
    }

    /**
     * The superclass handler runs first and its result is returned unchanged; only type -111 gets
     * extra handling.
     */
    public final boolean handleEvent(Widget n, int type, int value) {
        boolean result = super.handleEvent(n, type, value);
        switch (type) {
            case -111:
                SaveManager saves = this.saveStore;
                // In a standard game the store is marked dirty so that onEnter is sure to write it
                // before the exit.
                if (LaneScreen.isStandardGame()) {
                    saves.dirty = true;
                }
                onEnter();
                GameCore game = LaneScreen.context.resources;
                // latched ensures the focused widget receives -116 at most once before the
                // app quits.
                if (!game.latched) {
                    Widget focus = game.focusTarget;
                    if (focus != null) {
                        focus.dispatch(focus, -116, -1);
                    }
                    game.latched = true;
                }
                // Exit is requested after the save and the one-time -116 dispatch, in that order.
                LaneScreen.application.exitApp();
                break;
        }
        return result;
    }

    /**
     * Saves settings and the game when the store is dirty; a standard game always counts as dirty.
     */
    public final void onEnter() {
        // While active is false, dispatchEvent drops incoming events, so no widget reacts during
        // the save.
        this.active = false;
        if (LaneScreen.isStandardGame()) {
            this.saveStore.dirty = true;
        }
        if (this.saveStore.dirty) {
            // The options screens only mark the store dirty, so the options and the name are
            // written here with the game.
            this.saveStore.saveSettings();
            this.saveStore.saveGame();
            // Only a standard game clears dirty after writing; otherwise the flag stays set and
            // later calls write again.
            if (LaneScreen.isStandardGame()) {
                this.saveStore.dirty = false;
            }
        }
        this.active = true;
    }

    /**
     * focusTarget is cast to LevelScreen, so it must be a LevelScreen or null when this runs.
     */
    public final void onExit() {
        LevelScreen focus = (LevelScreen) this.focusTarget;
        if (focus != null) {
            focus.onUnload();
        }
    }
}
