/*
 * Runs one play session as a state machine in state: 0 sets up a level, 1 plays it, 2 shows a
 * level's results, 3 slides a cover over the field before the same level is replayed, and 4 shows
 * the final results. The host calls handleInput and paint each frame. In states 0, 1 and 3, while
 * MainCanvas holds a message list, that list takes the keys and the game does not advance. Scores,
 * counters and actor arrays are static and shared with other classes. saveState and loadState
 * round-trip them through MainCanvas.savedGame in one fixed field order, and releaseResources
 * drops the level's objects and HUD images before every return to state 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Constants {
    MainCanvas canvas;
    /**
     * Written first by saveState and read back first by loadState.
     */
    public static int difficulty = 0;
    static Image leftPanel = null;
    static Image rightPanel = null;
    static Image[] barFill = {null, null, null};
    static Image[] statusIcons = {null, null, null};
    static Image extraIcon = null;
    /**
     * Current phase, 0 to 4, used by paint and handleInput to pick a handler; it is also saved, so
     * a restored game resumes in the saved phase.
     */
    int state = 0;
    BitmapFont message;
    /**
     * Height in pixels of the cover band in states 3 and 4; it grows until it reaches the
     * 220-pixel screen height.
     */
    int slideOffset = 0;
    BitmapFont titleText;
    /**
     * Points and the five per-category counters for the level in progress; they are added to the
     * totals when a level or the game finishes, then zeroed.
     */
    static int levelScore = 0;
    static int totalScore = 0;
    static int[] levelCounts = {0, 0, 0, 0, 0};
    static int[] totalCounts = {0, 0, 0, 0, 0};
    static BitmapFont pointsLabel = null;
    static BitmapFont scoreText = null;
    static BitmapFont levelText = null;
    Camera camera;
    /**
     * Player and enemies in one array for drawing and saving; paintPlay reorders it each frame, so
     * player and monsters keep direct references.
     */
    static Unit[] objects;
    static World player;
    static Enemy[] monsters;
    /**
     * A negative value tells startLevel to restore the saved game instead of loading a level.
     */
    static int levelIndex = 0;

    GameScreen(MainCanvas canvas) {
        pointsLabel = new BitmapFont("ОЧКИ:", 1);
        scoreText = new BitmapFont("00000/0000", 1);
        levelText = new BitmapFont("[]", 1);
        MainCanvas.clearItems();
        this.titleText = new BitmapFont(StringTable.texts[64], 1);
        // Starting at -1 makes the first startLevel call loadState.
        levelIndex = -1;
        this.canvas = canvas;
        this.state = 0;
        levelScore = 0;
        totalScore = 0;
        for (int i = 0; i < levelCounts.length; i++) {
            levelCounts[i] = 0;
            totalCounts[i] = 0;
        }
        World.weapon1Rounds = -1;
        World.weapon2Rounds = -1;
        World.bombs = 0;
        World.lives = 0;
        World.shield = 0;
        // With state just set to 0, this picks the labels used outside states 3 and 4.
        if (this.state == 3 || this.state == 4) {
            MainCanvas.setSoftLabels(StringTable.texts[48], StringTable.texts[46]);
        } else {
            MainCanvas.setSoftLabels(null, StringTable.texts[46]);
        }
    }

    public final void finishLevel() {
        SoundManager.play(3);
        // The index moves on before the results are shown, so the state 0 that follows state 2
        // loads the next level.
        levelIndex++;
        totalScore += levelScore;
        if (MainCanvas.unlockedLevel < levelIndex) {
            MainCanvas.unlockedLevel = levelIndex;
        }
        this.state = 2;
        int totalKills = 0;
        int levelKillSum = 0;
        for (int i = 0; i < levelCounts.length; i++) {
            totalCounts[i] = totalCounts[i] + levelCounts[i];
            totalKills += totalCounts[i];
            levelKillSum += levelCounts[i];
        }
        this.message = new BitmapFont(StringTable.texts[89], 0);
        // Each line reads total/level: with 1200 points banked and 300 earned this level, the
        // first line ends in 1500/300, since totalScore was already raised above.
        showMessage(new StringBuffer().append(StringTable.texts[90]).append(totalScore).append("/").append(levelScore).append("\n").append(StringTable.texts[91]).append(totalKills).append("/").append(levelKillSum).append("\n").append("\n").append(StringTable.texts[92]).append(totalCounts[0]).append("/").append(levelCounts[0]).append("\n").append(StringTable.texts[93]).append(totalCounts[1]).append("/").append(levelCounts[1]).append("\n").append(StringTable.texts[94]).append(totalCounts[2]).append("/").append(levelCounts[2]).append("\n").append(StringTable.texts[95]).append(totalCounts[3]).append("/").append(levelCounts[3]).append("\n").append(StringTable.texts[96]).append(totalCounts[4]).append("/").append(levelCounts[4]).toString());
        MainCanvas.setSoftLabels(StringTable.texts[48], StringTable.texts[40]);
        World.lives = 0;
        // Level counters are cleared only after the message is built, so it can still show them.
        levelScore = 0;
        for (int i2 = 0; i2 < levelCounts.length; i2++) {
            levelCounts[i2] = 0;
        }
    }

    public final void finishGame() {
        SoundManager.play(4);
        // Unless levelIndex is 12, the screen goes to the sliding cover (state 3) and the level is
        // replayed later. At 12 the run ends: the score is recorded and the final totals are
        // listed.
        if (levelIndex != 12) {
            this.state = 3;
            this.message = new BitmapFont(StringTable.texts[87], 0);
            MainCanvas.setSoftLabels(StringTable.texts[48], StringTable.texts[46]);
            this.slideOffset = 0;
        } else {
            totalScore += levelScore;
            MainCanvas.recordScore(totalScore);
            int totalKills = 0;
            for (int i = 0; i < levelCounts.length; i++) {
                totalCounts[i] = totalCounts[i] + levelCounts[i];
                totalKills += totalCounts[i];
            }
            this.message = new BitmapFont(StringTable.texts[88], 0);
            showMessage(new StringBuffer().append(StringTable.texts[90]).append(totalScore).append("\n").append(StringTable.texts[91]).append(totalKills).append("\n").append("\n").append(StringTable.texts[92]).append(totalCounts[0]).append("\n").append(StringTable.texts[93]).append(totalCounts[1]).append("\n").append(StringTable.texts[94]).append(totalCounts[2]).append("\n").append(StringTable.texts[95]).append(totalCounts[3]).append("\n").append(StringTable.texts[96]).append(totalCounts[4]).toString());
            MainCanvas.setSoftLabels(StringTable.texts[98], StringTable.texts[40]);
            this.state = 4;
        }
        // Weapons, bombs, lives and shield are reset on both paths, so a replayed level starts
        // with none of them.
        World.weapon1Rounds = -1;
        World.weapon2Rounds = -1;
        World.bombs = 0;
        World.lives = 0;
        World.shield = 0;
        levelScore = 0;
        for (int i2 = 0; i2 < levelCounts.length; i2++) {
            levelCounts[i2] = 0;
        }
    }

    private void loadState() {
        try {
            // Reads fields in exactly the order saveState writes them, so any change to one must
            // be made to the other; any exception stops the read and leaves whatever was already
            // set.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(MainCanvas.savedGame);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            objects = null;
            player = null;
            monsters = null;
            difficulty = dataInputStream.readInt();
            this.state = dataInputStream.readInt();
            levelScore = dataInputStream.readInt();
            totalScore = dataInputStream.readInt();
            for (int i = 0; i < levelCounts.length; i++) {
                levelCounts[i] = dataInputStream.readInt();
            }
            for (int i2 = 0; i2 < totalCounts.length; i2++) {
                totalCounts[i2] = dataInputStream.readInt();
            }
            this.camera.readState(dataInputStream);
            // The camera's restored state supplies the level index.
            levelIndex = this.camera.levelIndex;
            objects = new Unit[dataInputStream.readInt()];
            // the player always goes to slot 0, enemies fill the following slots
            int enemyIndex = 0;
            for (int i3 = 0; i3 < objects.length; i3++) {
                byte typeId = dataInputStream.readByte();
                // Each object record starts with a type byte: 0 is rebuilt as the player, any
                // other value as an enemy of that type.
                if (typeId == 0) {
                    // The player goes to slot 0 even if it was saved at another position, because
                    // paintPlay sorts objects by height and so changes their order.
                    objects[0] = new World(dataInputStream);
                } else {
                    objects[1 + enemyIndex] = new Enemy(dataInputStream, typeId);
                    enemyIndex++;
                }
            }
            player = (World) objects[0];
            monsters = new Enemy[objects.length - 1];
            for (int i4 = 0; i4 < monsters.length; i4++) {
                monsters[i4] = (Enemy) objects[i4 + 1];
            }
            // The pools are rebuilt only after the actors exist, matching the order used in
            // startLevel.
            Projectile.initPools();
            Effect.initPool();
            Bomb.initPool();
            this.camera.applyPendingScroll();
            dataInputStream.close();
        } catch (Exception ignored) {
        }
    }

    private void saveState() {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
        try {
            dataOutputStream.writeInt(difficulty);
            dataOutputStream.writeInt(this.state);
            dataOutputStream.writeInt(levelScore);
            dataOutputStream.writeInt(totalScore);
            for (int i : levelCounts) {
                dataOutputStream.writeInt(i);
            }
            for (int i2 : totalCounts) {
                dataOutputStream.writeInt(i2);
            }
            this.camera.writeState(dataOutputStream);
            // The count comes before the records because loadState sizes the array from it.
            dataOutputStream.writeInt(objects.length);
            for (int i3 = 0; i3 < objects.length; i3++) {
                objects[i3].save(dataOutputStream);
            }
            MainCanvas.savedGame = arrayOutputStream.toByteArray();
            dataOutputStream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Pads the total to 5 digits and the level score to 4: total 42 and level 7 give 00042/0007.
     * Longer numbers are not cut.
     */
    static void updateScoreText() {
        String scoreStr = new StringBuffer().append("").append(totalScore).toString();
        while (scoreStr.length() < 5) {
            scoreStr = new StringBuffer().append("0").append(scoreStr).toString();
        }
        String levelStr = new StringBuffer().append("").append(levelScore).toString();
        while (levelStr.length() < 4) {
            levelStr = new StringBuffer().append("0").append(levelStr).toString();
        }
        scoreText.setText(new StringBuffer().append(scoreStr).append("/").append(levelStr).toString());
    }

    final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                paintTitle(graphics);
                break;
            case 1:
                paintPlay(graphics);
                break;
            case 2:
                paintResultScreen(graphics);
                break;
            case 3:
                paintTransition(graphics);
                break;
            case 4:
                paintResult(graphics);
                break;
        }
        // In states 2 and 4 the painters draw the list themselves, so it is drawn here only for
        // the other states.
        if (MainCanvas.textLines != null && this.state != 4 && this.state != 2) {
            paintHud(graphics);
        }
    }

    final void handleInput(int deltaTime, int keys, int held, int released) {
        // An open message in states 0, 1 or 3 takes the keys, and the game is not updated that
        // frame.
        if (MainCanvas.textLines != null && this.state != 4 && this.state != 2) {
            handleMessageKey(keys);
            return;
        }
        switch (this.state) {
            case 0:
                startLevel();
                break;
            case 1:
                updatePlay(deltaTime, keys, held, released);
                break;
            case 2:
                updateMessage(keys);
                break;
            case 3:
                updateSlide(deltaTime, keys);
                break;
            case 4:
                updateResult(deltaTime, keys);
                break;
        }
        // The right soft key saves the session. From the result screens (2 and 4) it frees the
        // level and returns to the menu; from the other states it opens the options with the level
        // still loaded.
        if ((keys & MainCanvas.KEY_SOFT_RIGHT) != 0) {
            // After the final results (state 4) no game is left to resume.
            MainCanvas.hasSavedGame = this.state != 4;
            saveState();
            MainCanvas.saveState();
            MainCanvas.clearItems();
            if (this.state == 4 || this.state == 2) {
                releaseResources();
                this.canvas.showMenu();
            } else {
                this.canvas.openOptions();
            }
        }
    }

    final void releaseResources() {
        Camera.reset();
        Projectile.clearAll();
        Effect.releasePool();
        Bomb.releasePool();
        // Needs monsters and objects to be set, which a started or restored level provides.
        for (int i = 0; i < monsters.length; i++) {
            monsters[i] = null;
        }
        for (int i2 = 0; i2 < objects.length; i2++) {
            objects[i2] = null;
        }
        player = null;
        monsters = null;
        objects = null;
        Unit.clearImages();
        leftPanel = null;
        extraIcon = null;
        rightPanel = null;
        for (int i3 = 0; i3 < statusIcons.length; i3++) {
            statusIcons[i3] = null;
        }
        for (int i4 = 0; i4 < barFill.length; i4++) {
            barFill[i4] = null;
        }
        // Once all references are dropped, memory is collected and other threads get a chance to
        // run before the next level loads.
        System.gc();
        Thread.yield();
        Thread.yield();
    }

    private void paintTitle(Graphics graphics) {
        graphics.setColor(5898240);
        graphics.fillRect(0, 0, 176, 220);
        // 88 and 110 are half the 176x220 screen, so the title is centred horizontally.
        this.titleText.draw(graphics, 88, 110, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintTransition(Graphics graphics) {
        // The playfield is drawn under the band only while the band does not yet cover the whole
        // screen.
        if (this.slideOffset < 220) {
            paintPlay(graphics);
        }
        graphics.setColor(13369344);
        graphics.fillRect(0, 0, 176, this.slideOffset);
        // The clip is limited to the band, so projectile trails and the player are drawn only
        // inside the covered part.
        graphics.setClip(0, 0, 176, this.slideOffset);
        Projectile.drawTrails(graphics);
        player.draw(graphics);
        // The message appears only once the band covers the full 220-pixel height.
        if (this.slideOffset >= 220) {
            this.message.draw(graphics, 88, 110, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintResult(Graphics graphics) {
        if (this.slideOffset < 220) {
            paintPlay(graphics);
        }
        graphics.setColor(5898240);
        graphics.fillRect(0, 0, 176, this.slideOffset);
        // Once the screen is covered, the text list and the title at the top are drawn.
        if (this.slideOffset >= 220) {
            paintHud(graphics);
            this.message.draw(graphics, 88, 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintResultScreen(Graphics graphics) {
        graphics.setColor(5898240);
        graphics.fillRect(0, 0, 176, 220);
        paintHud(graphics);
        if (this.message != null) {
            this.message.draw(graphics, 88, 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void paintPlay(Graphics graphics) {
        Camera.paint(graphics);
        Projectile.drawTrails(graphics);
        Bomb.drawAll(graphics);
        // insertion sort by vertical position so lower units are drawn on top
        for (int i = 1; i < objects.length; i++) {
            Unit unit = objects[i];
            int i2 = i - 1;
            while (i2 >= 0 && objects[i2].posY > unit.posY) {
                objects[i2 + 1] = objects[i2];
                i2--;
            }
            objects[i2 + 1] = unit;
        }
        // Units in state 5 are drawn in a pass before all others, so they appear beneath them.
        for (int i4 = 0; i4 < objects.length; i4++) {
            if (objects[i4].state == 5) {
                objects[i4].draw(graphics);
            }
        }
        for (int i5 = 0; i5 < objects.length; i5++) {
            if (objects[i5].state != 5) {
                objects[i5].draw(graphics);
            }
        }
        for (int i6 = 0; i6 < objects.length; i6++) {
            if (objects[i6].state == 3) {
                objects[i6].drawHealthBar(graphics);
            }
        }
        Projectile.drawAll(graphics);
        Effect.paintAll(graphics);
        // The state-3 health bars are drawn again after projectiles and effects, so these bars end
        // up above them.
        for (int i7 = 0; i7 < objects.length; i7++) {
            if (objects[i7].state == 3) {
                objects[i7].drawHealthBar(graphics);
            }
        }
        graphics.setColor(5898240);
        // The top strip is cleared down to Camera.topMargin, behind the level number and the
        // score.
        graphics.fillRect(0, 0, 176, Camera.topMargin);
        levelText.draw(graphics, 2, 1, Graphics.TOP | Graphics.LEFT);
        scoreText.draw(graphics, 175, 1, Graphics.TOP | Graphics.RIGHT);
        // The label is right-aligned 2 pixels left of the score text, which is itself
        // right-aligned near x 175.
        pointsLabel.draw(graphics, (174 - scoreText.getTextWidth()) - 2, 1, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(leftPanel, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        int panelWidth = leftPanel.getWidth();
        graphics.drawImage(rightPanel, panelWidth, 220, Graphics.BOTTOM | Graphics.LEFT);
        int imgHeight = barFill[0].getHeight();
        int healthWidth = (player.healthPercent * barFill[0].getWidth()) / 100;
        int barLeft = panelWidth;
        // The three bars share a 24-pixel strip starting at y 196: a bar 6 pixels high gives a gap
        // of 2 and tops at 198, 206 and 214.
        int barGap = (24 - (3 * barFill[0].getHeight())) / 3;
        int barSpacing = imgHeight + barGap;
        int barTop = 196 + barGap;
        // Clipping to healthWidth shows only part of the fill image: 50 percent of a 60-pixel bar
        // shows 30 pixels.
        graphics.setClip(barLeft, barTop, healthWidth, imgHeight);
        graphics.drawImage(barFill[0], barLeft, barTop, Graphics.TOP | Graphics.LEFT);
        int shieldWidth = (World.shield * barFill[0].getWidth()) / 100;
        int shieldTop = barTop + barSpacing;
        graphics.setClip(barLeft, shieldTop, shieldWidth, imgHeight);
        graphics.drawImage(barFill[1], barLeft, shieldTop, Graphics.TOP | Graphics.LEFT);
        // Lives fill in thirds: 0 lives show one third and 2 lives show the whole bar.
        int lifeWidth = ((World.lives + 1) * barFill[0].getWidth()) / 3;
        int lifeTop = shieldTop + barSpacing;
        graphics.setClip(barLeft, lifeTop, lifeWidth, imgHeight);
        graphics.drawImage(barFill[2], barLeft, lifeTop, Graphics.TOP | Graphics.LEFT);
        int iconX = barLeft + rightPanel.getWidth();
        graphics.setColor(0);
        // The clip is reset to the full screen before the black area right of the panels is filled
        // for the icons.
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(iconX, 196, 176 - iconX, 24);
        int iconX2 = iconX + 24;
        // Weapons 1 and 2 show their icon at the top with a rounds label below it; weapon 0 shows
        // only its icon, centred at y 208.
        if (player.weapon != 0) {
            graphics.drawImage(statusIcons[player.weapon], iconX2, 198, Graphics.TOP | Graphics.HCENTER);
            if (player.weapon == 1) {
                World.weapon1Label.draw(graphics, iconX2, 208, Graphics.TOP | Graphics.HCENTER);
            } else if (player.weapon == 2) {
                World.weapon2Label.draw(graphics, iconX2, 208, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            graphics.drawImage(statusIcons[player.weapon], iconX2, 208, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The bomb icon and count sit 24 pixels further right, and only while bombs remain.
        if (World.bombs > 0) {
            int iconX3 = iconX2 + 24;
            graphics.drawImage(extraIcon, iconX3, 198, Graphics.TOP | Graphics.HCENTER);
            World.bombLabel.draw(graphics, iconX3, 208, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void startLevel() {
        if (this.camera == null) {
            this.camera = new Camera();
        }
        // When a saved game is restored, state comes from the save; a fresh level goes straight to
        // state 1 with its intro text showing.
        if (levelIndex < 0) {
            loadState();
        } else {
            this.camera.loadLevel(levelIndex);
            // createActors puts the player in slot 0 and enemies after it, the same layout
            // loadState builds.
            objects = Camera.createActors();
            player = (World) objects[0];
            monsters = new Enemy[objects.length - 1];
            for (int i = 0; i < monsters.length; i++) {
                monsters[i] = (Enemy) objects[i + 1];
            }
            Projectile.initPools();
            Effect.initPool();
            Bomb.initPool();
            showMessage(StringTable.texts[27 + levelIndex]);
            this.state = 1;
        }
        // HUD images are loaded once and kept until releaseResources nulls them. Some come from
        // Camera.tileSprites, so they are read after the level or save above is loaded.
        if (leftPanel == null) {
            leftPanel = MainCanvas.loadImage(6473, 1504, 2);
            statusIcons[0] = MainCanvas.loadImage(7977, 320, 2);
            statusIcons[1] = Camera.tileSprites[0];
            statusIcons[2] = Camera.tileSprites[1];
            extraIcon = Camera.tileSprites[2];
            rightPanel = MainCanvas.loadImage(8297, 191, 2);
            barFill[0] = MainCanvas.loadImage(8488, 132, 2);
            barFill[1] = MainCanvas.loadImage(8620, 137, 2);
            barFill[2] = MainCanvas.loadImage(8757, 137, 2);
        }
        // Levels are shown starting from 1: index 0 gives [1].
        levelText = new BitmapFont(new StringBuffer().append("[").append(levelIndex + 1).append("]").toString(), 1);
        updateScoreText();
        this.camera.applyPendingScroll();
    }

    private void updatePlay(int deltaTime, int keys, int held, int released) {
        // Enemies update before the player, then projectiles, bombs and effects, and the camera
        // applies its pending scroll last.
        for (int i = 0; i < monsters.length; i++) {
            monsters[i].updateState(deltaTime);
        }
        player.update(deltaTime, keys, held);
        Projectile.updateAll(deltaTime);
        Bomb.updateAll(deltaTime);
        Effect.updateAll(deltaTime);
        this.camera.applyPendingScroll();
    }

    private void updateSlide(int deltaTime, int keys) {
        if (this.slideOffset < 220) {
            // The band grows by half the frame time: at 40 per frame it grows 20 pixels, and
            // covers the screen in 11 frames.
            this.slideOffset += deltaTime >> 1;
            return;
        }
        this.slideOffset = 220;
        // Confirming frees the level and returns to state 0; levelIndex was not advanced, so the
        // same level loads again.
        if ((keys & (MainCanvas.KEY_NUM5 | MainCanvas.KEY_ACTION | MainCanvas.KEY_SOFT_LEFT)) != 0) {
            this.message = null;
            releaseResources();
            this.state = 0;
        }
    }

    private void updateResult(int deltaTime, int keys) {
        MainCanvas.scrollList(MainCanvas.textLines, MainCanvas.linesPerPage);
        if (this.slideOffset < 220) {
            this.slideOffset += deltaTime >> 1;
            return;
        }
        this.slideOffset = 220;
        // Confirming clears all scores and counters, so state 0 starts with zero points.
        if ((keys & (MainCanvas.KEY_NUM5 | MainCanvas.KEY_ACTION | MainCanvas.KEY_SOFT_LEFT)) != 0) {
            this.message = null;
            MainCanvas.clearItems();
            levelScore = 0;
            totalScore = 0;
            for (int i3 = 0; i3 < levelCounts.length; i3++) {
                levelCounts[i3] = 0;
                totalCounts[i3] = 0;
            }
            releaseResources();
            this.state = 0;
        }
    }

    private void updateMessage(int keys) {
        MainCanvas.scrollList(MainCanvas.textLines, MainCanvas.linesPerPage);
        // Confirming frees the level; state 0 then loads the level that finishLevel advanced to.
        if ((keys & (MainCanvas.KEY_NUM5 | MainCanvas.KEY_ACTION | MainCanvas.KEY_SOFT_LEFT)) != 0) {
            MainCanvas.clearItems();
            this.message = null;
            releaseResources();
            this.state = 0;
        }
    }

    private void handleMessageKey(int keys) {
        MainCanvas.scrollList(MainCanvas.textLines, MainCanvas.linesPerPage);
        if ((keys & (MainCanvas.KEY_NUM5 | MainCanvas.KEY_ACTION | MainCanvas.KEY_SOFT_LEFT)) != 0) {
            closeMessage();
        }
    }

    private void closeMessage() {
        MainCanvas.clearItems();
        // Restores the soft labels for the current state once the message is closed.
        if (this.state == 3 || this.state == 4) {
            MainCanvas.setSoftLabels(StringTable.texts[48], StringTable.texts[46]);
        } else {
            MainCanvas.setSoftLabels(null, StringTable.texts[46]);
        }
    }

    private static void showMessage(String message) {
        MainCanvas.setText(null, message);
        // Only the left label is set while the message shows; the right one is cleared.
        MainCanvas.setSoftLabels(StringTable.texts[47], null);
    }

    private void paintHud(Graphics graphics) {
        if (MainCanvas.textLines != null) {
            // The results list starts below the heading at 1.5 times its line height, which is 24
            // pixels for font 0. The list area is cut so one line plus one pixel stays clear at
            // the bottom.
            if (this.state == 4 || this.state == 2) {
                int messageHeight = (this.message.getHeight() * 3) / 2;
                int listTop2 = (220 - messageHeight) - (MainCanvas.textLines[0].getHeight() + 1);
                MainCanvas.drawItemListPaged(graphics, 88, messageHeight, listTop2, Graphics.TOP | Graphics.HCENTER, listTop2 + 12);
                return;
            }
            // Elsewhere at most four lines are shown, over a background band 12 pixels taller than
            // the lines.
            int listH = Math.min(4, MainCanvas.textLines.length);
            int listTop = listH * (MainCanvas.textLines[0].getHeight() + 1);
            graphics.setColor(5898240);
            graphics.fillRect(0, 0, 176, listTop + 12);
            MainCanvas.drawItemListPaged(graphics, 88, 0, listTop, Graphics.TOP | Graphics.HCENTER, listTop + 12);
        }
    }
}
