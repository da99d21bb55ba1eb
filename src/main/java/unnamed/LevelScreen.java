package unnamed;

/**
 * Base of every screen: a LinkedMenuItem on the flow's screen stack, built from resource pack
 * typeId. Objects 0 to 3 of every screen pack are the standard ones (root group, main list, left
 * and right soft key), so a screen's own objects start at index 4.
 */
public class LevelScreen extends LinkedMenuItem
{
    public int typeId;
    public ObjectReader screenPack;

    /**
     * 0 while nothing is requested, 1 while the pack loads, 3 once the screen is built and live.
     */
    public byte phase;

    public Group rootGroup;
    public Widget selectionGroup;
    public Entity leftSoftKey;
    public Entity rightSoftKey;
    public Label leftSoftKeyLabel;
    public Label rightSoftKeyLabel;

    public LevelScreen(int typeId)
    {
        this.typeId = typeId;
    }

    /**
     * Puts the screen under the flow, requests its pack, links the loading overlay until the pack
     * is ready and starts ticking through panels[1].
     */
    public void attach(GameFlow flow)
    {
        setSize(flow.width, flow.height);
        setOwner(flow);
        selectLevel();
        this.phase = 1;
        flow.setLoading(true);
        flow.panels[1].addChild(this);
    }

    /**
     * Hook for the flow's pause: runs on the screen on top of the stack.
     */
    public void onUnload()
    {}

    /**
     * Requests the pack. lastLevel names the current screen's pack (Cell.getLabel reads it).
     */
    public void selectLevel()
    {
        SpriteLoader loader = ((GameFlow) LaneScreen.context.resources).sceneManager;
        loader.lastLevel = this.typeId;
        this.screenPack = loader.getSprite(this.typeId, true);
    }

    public boolean isReady()
    {
        return this.screenPack.state == 6;
    }

    /**
     * Reads the standard objects. The soft-key labels are the first children of the soft keys.
     */
    public void loadLevel()
    {
        this.rootGroup = (Group) this.screenPack.getObject(0);
        this.selectionGroup = (Widget) this.screenPack.getObject(1);
        this.leftSoftKey = (Entity) this.screenPack.getObject(2);
        this.rightSoftKey = (Entity) this.screenPack.getObject(3);
        this.leftSoftKeyLabel = (Label) this.leftSoftKey.getChild(0);
        this.rightSoftKeyLabel = (Label) this.rightSoftKey.getChild(0);
        prepareContent();
        this.rootGroup.setOwner(this);
        ((GameFlow) LaneScreen.context.resources).setLoading(false);
    }

    /**
     * Runs before the root group is put under the screen.
     */
    public void prepareContent()
    {}

    public void setupSprites()
    {}

    /**
     * Runs once the built screen is live and focused.
     */
    public void onLevelStart()
    {}

    /**
     * Focuses the main list, or the screen itself when it has none.
     */
    public void buildOverlay()
    {
        LaneScreen.context.resources.replaceRoot(this.selectionGroup != null ? this.selectionGroup : this);
    }

    /**
     * Tick from panels[1]: builds the screen once its pack is ready, then calls update.
     */
    public void onSizeChanged(int totalTime, int deltaTime)
    {
        if (this.phase == 1 && isReady())
        {
            loadLevel();
            setupSprites();
            this.phase = 3;
            buildOverlay();
            onLevelStart();
        }
        else if (this.phase == 3)
        {
            update(totalTime, deltaTime);
        }
    }

    public void update(int totalTime, int deltaTime)
    {}

    /**
     * Leaving the screen; subclasses keep what they need to rebuild it.
     */
    public void flushPending()
    {}

    public void unloadLevel()
    {
        this.rootGroup.setOwner((Group) null);
        this.rootGroup = null;
        this.selectionGroup = null;
        this.leftSoftKey = null;
        this.rightSoftKey = null;
        this.leftSoftKeyLabel = null;
        this.rightSoftKeyLabel = null;
    }

    /**
     * Stops the tick and releases the pack. A screen shown again after this is attached again.
     */
    public void destroy()
    {
        GameFlow flow = (GameFlow) LaneScreen.context.resources;
        flow.addPanelListener(this);
        if (this.phase == 1)
        {
            flow.setLoading(false);
        }
        flow.sceneManager.releaseSprite(this.typeId);
        this.screenPack = null;
        this.phase = 0;
    }

    /**
     * Popped off the stack by -119: leave, drop the built widgets, then release.
     */
    public void onSelected()
    {
        flushPending();
        if (this.rootGroup != null)
        {
            unloadLevel();
        }
        destroy();
    }

    /**
     * Sets a soft key's text and command: index 0 is the left key, 1 the right one.
     */
    public void setLabel(int index, Bundle text, int command)
    {
        (index == 0 ? this.leftSoftKeyLabel : this.rightSoftKeyLabel).setText(text);
        (index == 0 ? this.leftSoftKey : this.rightSoftKey).alignX = (byte) command;
    }

    public boolean handleEvent(Widget widget, int type, int value)
    {
        switch (type)
        {
            case -118:
                // Shown, pushed or popped back to: take the stack's place, then rebuild or refocus.
                unlink();
                if (this.phase == 0)
                {
                    attach((GameFlow) LaneScreen.context.resources);
                }
                else if (this.phase == 3)
                {
                    buildOverlay();
                }
                return true;
            case -125:
                // Value 0 is the release of a pressed entry: its alignX is the command.
                return value == 0 && onMenuCommand(((Entity) widget).alignX);
            case -126:
            case -127:
                applyChange((Entity) widget, type == -126, value != 0);
                return true;
            case -128:
                return handleNodeEvent(widget, value);
            case -113:
                triggerCellEffect();
                return true;
            case -112:
                return handleNodeCommand(widget, value);
            case -121:
                return keyPressed(value);
            case -120:
                return keyRepeated(value);
            case -122:
                return keyReleased(value);
        }
        return false;
    }

    public boolean keyPressed(int key)
    {
        return keyStateChanged(key, true);
    }

    public boolean keyRepeated(int key)
    {
        return false;
    }

    public boolean keyReleased(int key)
    {
        return keyStateChanged(key, false);
    }

    /**
     * Key 5 is the left soft key (and select), 6 the right soft key. A live key runs its command
     * on release.
     */
    public boolean keyStateChanged(int key, boolean pressed)
    {
        Entity softKey = key == 5 ? this.leftSoftKey : key == 6 ? this.rightSoftKey : null;
        if (softKey == null || !softKey.active)
        {
            return false;
        }
        return pressed || onMenuCommand(softKey.alignX);
    }

    public void triggerCellEffect()
    {}

    /**
     * Shows an entry's state (-126, -127): its last child, where that is a colour box, is drawn
     * while the entry is selected (highlighted) and active. So a list marks its selected entry, a
     * choice row its chosen value, and a list's arrows show while it has the focus and more lies
     * their way.
     */
    public void applyChange(Entity entity, boolean activeChanged, boolean value)
    {
        if (entity.lastChild instanceof ColorBox)
        {
            ((ColorBox) entity.lastChild).setEnabled(entity.highlighted && entity.active);
        }
    }

    public boolean handleNodeEvent(Widget node, int event)
    {
        return false;
    }

    public boolean handleNodeCommand(Widget node, int event)
    {
        return false;
    }

    /**
     * Commands that open no screen are handled here; any other goes to GameFlow.showScreen.
     */
    public boolean onMenuCommand(int command)
    {
        GameFlow flow = (GameFlow) LaneScreen.context.resources;
        switch (command)
        {
            case 5:
                // Select: the command of the main list's selected entry.
                SelectionGroup list = (SelectionGroup) this.selectionGroup;
                return onMenuCommand(list.getEntity(list.currentIndex).alignX);
            case 6:
                // Reset all saved progress, then back.
                flow.saveStore.resetGame();
                return onMenuCommand(1);
            case 69:
                // More games: the link opens when the app exits.
                LaneScreen.application.platformUrl = LaneScreen.application.getAppProperty("MoreGames_WAP_URI");
                LaneScreen.application.launchUrlOnExit = true;
            case 25:
                // Exit: save and quit through the flow.
                dispatch(this, -111, 0);
                return true;
            case 72:
                // Quit the game in progress to the main menu.
                flow.showScreen(40);
                return true;
            case 100:
            case 101:
                // Sound prompt: 100 is on, 101 off; the title follows.
                flow.options.updateFlag(command == 100);
                flow.showScreen(65);
                return true;
        }
        flow.showScreen(command);
        return true;
    }
}
