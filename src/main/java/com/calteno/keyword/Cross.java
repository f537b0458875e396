/*
 * Loads a letter-coded crossword grid from a packed puzzle byte array, draws it clipped to its
 * screen area, and tracks which cell has keyboard focus and what the player has typed. loadCross
 * checks the header and length, sets the shared grid sizes, and calls form_letter_key to build the
 * letter-to-key table before creating cells from it. The player's input flows through setFocus,
 * setKey and checkErrors, which compare key cells with the table held by the game box. saveCross
 * and loadSavedCross write and read the same fixed-offset progress layout, and checkEndGame counts
 * empty and wrong cells.
 */
package com.calteno.keyword;

import com.angle.AngleObject;
import com.angle.AngleSprite;
import com.angle.SRandom;

import javax.microedition.khronos.opengles.GL10;

public class Cross extends AngleObject {
    public static String[] CROSS_ABC = {"А", "Б", "В", "Г", "Д", "Е", "Ё", "Ж", "З", "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Я"};
    public static int[] CROSS_GLASS_IND = {1, 6, 7, 10, 16, 21, 29, 31, 32, 33};
    public static final int MAX_CROSS_SIZE = 17;
    /**
     * Grid sizes, letter count, focus and drag origin are static, so every Cross instance shares
     * them and the most recent load overwrites them for all.
     */
    private static int RazY = 0;
    private static int RazX = 0;
    private static int LCount = 0;
    private static boolean isFocus = false;
    private static int focusX = 0;
    private static int focusY = 0;
    private static float preMoveX = 0.0f;
    private static float preMoveY = 0.0f;
    // Empty until a puzzle gives one, so that a save always has a base word to write.
    private int[] base_word = new int[0];
    /**
     * One sprite serves all four scroll arrows; draw switches its frame and position before each
     * draw call.
     */
    private AngleSprite smallArrow = null;
    /**
     * Indexed by letter code; codes run from 1 to 33, so slot 0 is never given a key and keeps -1.
     */
    private int[] letter_key = new int[34];
    /**
     * Keys of the extra spaces, filled in order; only the first few slots are used, as many as
     * there are extra spaces.
     */
    private int[] space_key = new int[4];
    /**
     * Sized for the largest grid; only the first RazX by RazY cells are filled and read.
     */
    private Pole[][] poles = new Pole[MAX_CROSS_SIZE][MAX_CROSS_SIZE];
    private boolean isInit = false;

    /**
     * Needs MyApp.mGameUI and its arrow sprite set before a Cross is built.
     */
    public Cross() {
        this.smallArrow = new AngleSprite(MyApp.mGameUI.slSmallArrows);
    }

    /**
     * Clears all 17 by 17 slots, not just the current grid, so no cell from a larger earlier
     * puzzle survives.
     */
    public void deleteCross() {
        for (int i = 0; i < MAX_CROSS_SIZE; i++) {
            for (int j = 0; j < MAX_CROSS_SIZE; j++) {
                this.poles[i][j] = null;
            }
        }
        this.isInit = false;
    }

    public int getRazX() {
        return RazX;
    }

    public int getRazY() {
        return RazY;
    }

    public int getLCount() {
        return LCount;
    }

    public void form_letter_key(byte[] BookData) {
        // Only the full-keyword mode adds extra spaces to the pool of letters to shuffle.
        int DOP_SPACE = 0;
        if (Param.KEYWORD_TYPE == Param.KEYWORD_FULL_KEYWORD) {
            DOP_SPACE = Param.FULL_KEYWORD_SPACE_COUNT;
        }
        for (int i = 0; i < 34; i++) {
            this.letter_key[i] = -1;
        }
        // Letters are stored from byte 16 as 64 plus their code, so codes run from 1 to 33. Code 0
        // marks an extra space, which only the full-keyword mode adds.
        int[] buk = new int[LCount + DOP_SPACE];
        for (int i = 0; i < LCount + DOP_SPACE; i++) {
            if (i >= LCount) {
                buk[i] = 0;
            } else {
                buk[i] = BookData[i + 16] - 64;
            }
        }
        // shuffle the letters (and extra spaces)
        for (int i = 0; i < 100; i++) {
            int ind1 = SRandom.generateRandom(LCount + DOP_SPACE);
            int ind2 = SRandom.generateRandom(LCount + DOP_SPACE);
            int tmp = buk[ind1];
            buk[ind1] = buk[ind2];
            buk[ind2] = tmp;
        }
        // A mode without a base word keeps none from an earlier puzzle, and saves an empty one.
        this.base_word = new int[0];
        if (Param.needBaseWord(Param.KEYWORD_TYPE)) {
            // The word lists start right after the cells at byte 64+RazX*RazY, grouped by length
            // from 3 upward. For each shorter length i the loop skips count*i bytes, with the
            // count stored as a digit at byte i.
            int ind = (RazX * RazY) + 64;
            if (Param.BASE_WORD_LEN != 3) {
                for (int i = 3; i < Param.BASE_WORD_LEN; i++) {
                    ind += (BookData[i] - 48) * i;
                }
            }
            // Picks one of the words of the wanted length; with BASE_WORD_LEN 5, a 5x5 grid and
            // digits '2','0','1' at bytes 3 to 5, ind is 89+6+0+5*0 = 95, so the word is bytes 95
            // to 99.
            ind += Param.BASE_WORD_LEN * SRandom.generateRandom(BookData[Param.BASE_WORD_LEN] - 48);
            this.base_word = new int[Param.BASE_WORD_LEN];
            for (int i = 0; i < Param.BASE_WORD_LEN; i++) {
                int let = BookData[ind + i] - 64;
                // Base-word letters take key numbers 0 to BASE_WORD_LEN-1. The loop below numbers
                // the remaining letters from BASE_WORD_LEN upward, in shuffled order.
                this.letter_key[let] = i;
                this.base_word[i] = let;
            }
        } else if (Param.KEYWORD_TYPE == Param.KEYWORD_FULL_KEYWORD) {
            int ikw = 0;
            int iknum = 0;
            // The first BASE_WORD_LEN+DOP_SPACE real letters in shuffled order become keys 0
            // upward; extra spaces (code 0) are passed over here.
            while (iknum < Param.BASE_WORD_LEN + DOP_SPACE && ikw < buk.length) {
                if (buk[ikw] != 0) {
                    this.letter_key[buk[ikw]] = iknum;
                    iknum++;
                }
                ikw++;
            }
        }
        // The remaining letters take the keys after those, up to LCount-1, one table cell each;
        // the extra spaces take the keys after the letters.
        int ispace = 0;
        int iNum = Param.BASE_WORD_LEN + DOP_SPACE;
        for (int i = 0; i < LCount + DOP_SPACE; i++) {
            if (buk[i] == 0) {
                this.space_key[ispace] = LCount + ispace;
                ispace++;
            } else if (this.letter_key[buk[i]] < 0) {
                this.letter_key[buk[i]] = iNum;
                iNum++;
            }
        }
    }

    /**
     * Returns false and leaves isInit false on any bad header or length; the digit header bytes
     * are ASCII, so '0' (48) is subtracted.
     */
    public boolean loadCross(byte[] BookData) {
        deleteCross();
        if (BookData.length <= 64) {
            return false;
        }
        int rx = BookData[0] - 48;
        int ry = BookData[1] - 48;
        // Each side must be from 3 to MAX_CROSS_SIZE cells.
        if (rx <= 2 || ry <= 2 || rx > MAX_CROSS_SIZE || ry > MAX_CROSS_SIZE) {
            return false;
        }
        int lcount = BookData[2] - 48;
        if (lcount > Param.MAX_LETTERS_COUNT || lcount < Param.MIN_LETTERS_COUNT) {
            return false;
        }
        // A mode that needs a base word fails when the puzzle has no word of that length to pick
        // from.
        if (Param.needBaseWord(Param.KEYWORD_TYPE) && Param.BASE_WORD_LEN >= 3 && Param.BASE_WORD_LEN <= 7 && BookData[Param.BASE_WORD_LEN] - 48 == 0) {
            return false;
        }
        int count = 64 + rx * ry;
        // Accepted length is 64 plus the rx*ry cell bytes plus, for each word length i from 3 to
        // 7, the digit at byte i times i. For example, a 5x5 grid with digits '2','0','1','0','0'
        // gives 64 + 25 + 6 + 5 = 100.
        for (int i = 3; i <= 7; i++) {
            count += (BookData[i] - 48) * i;
        }
        if (BookData.length != count) {
            return false;
        }
        // The sizes must be stored before form_letter_key, which reads LCount and RazX*RazY, and
        // letter_key must be ready before the cells below take their keys from it.
        RazX = rx;
        RazY = ry;
        LCount = lcount;
        form_letter_key(BookData);
        // Cells are read column by column: X in the outer loop, Y in the inner, one byte each,
        // with 64 meaning an empty cell.
        int ind = 64;
        for (int i = 0; i < RazX; i++) {
            for (int j = 0; j < RazY; j++) {
                int let = BookData[ind] - 64;
                ind++;
                if (let == 0) {
                    // In full-keyword mode an empty cell is still a letter cell, built with the
                    // no-letter PoleChar constructor, so it can take a typed space.
                    if (Param.KEYWORD_TYPE == Param.KEYWORD_FULL_KEYWORD) {
                        this.poles[i][j] = new PoleChar(i, j);
                    } else {
                        this.poles[i][j] = new PoleNotChar(i, j);
                    }
                } else {
                    this.poles[i][j] = new PoleChar(i, j, 0, let, false, true, this.letter_key[let]);
                }
            }
        }
        this.isInit = true;
        // Revealing base-word letters needs the finished cells, so it runs only after the grid is
        // built.
        if (Param.KEYWORD_TYPE == Param.KEYWORD_BASE_WORD) {
            selectBaseWord();
        }
        if (Param.KEYWORD_TYPE == Param.KEYWORD_PRIODETIY || Param.KEYWORD_TYPE == Param.KEYWORD_FAST_KEYWORD) {
            setAllBaseWordLetter();
        }
        return true;
    }

    @Override
    public void draw(GL10 gl) {
        if (this.isInit) {
            int w = MyApp.mGameUI.mGLSurfaceView.getWidth();
            int h = MyApp.mGameUI.mGLSurfaceView.getHeight();
            // DY and DX are where the cross area starts, below the table and right of the tools;
            // DW and DH are its scaled size.
            int DY = (int) (MyApp.mGameBox.TableSize + GameBox.TABLE_DY);
            int DX = (int) (MyApp.mGameBox.ToolsSize + GameBox.TOOLS_DX);
            int DW = (int) MyApp.mGameBox.getScaleCrossWidth();
            int DH = (int) MyApp.mGameBox.getScaleCrossHeight();
            int rekl = MyApp.mGameBox.getReklSize();
            // The clip width is the cross width or the room left of the screen, whichever is
            // smaller; e.g. w=800, DX=100, DW=900 gives 700.
            int DWX = w - DX > DW ? DW : w - DX;
            int DWY;
            int y0;
            // glScissor counts y from the bottom. If the cross fits above the ad strip, its bottom
            // edge is y0 and its height is DH; otherwise the clip runs from the top of the ad
            // strip up to DY from the top.
            if (h - rekl - DY > DH) {
                DWY = DH;
                y0 = h - DY - DH - 1;
            } else {
                y0 = rekl;
                DWY = h - DY - rekl - 1;
            }
            gl.glScissor(DX, y0, DWX, DWY);
            // Only the clipped cross area is cleared to blue.
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glClearColor(0.0f, 0.0f, 1.0f, 0.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            // Restores black so later clears outside this area are not blue.
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            for (int i = 0; i < RazX; i++) {
                for (int j = 0; j < RazY; j++) {
                    if (this.poles[i][j] != null) {
                        this.poles[i][j].draw(gl);
                    }
                }
            }
            gl.glDisable(GL10.GL_SCISSOR_TEST);
            // An arrow is drawn on each side toward which the grid can still scroll: left when
            // scrollX is off zero, right when it is not at maxScrollX, and likewise for Y.
            if (MyApp.mGameBox.scrollX != 0.0f) {
                this.smallArrow.setFrame(0);
                this.smallArrow.mPosition.set((DX - GameBox.TOOLS_DX) + 2, ((h - DY) - MyApp.SPRITE_SMALL_SIZE) / 2 + DY);
                this.smallArrow.draw(gl);
            }
            if (MyApp.mGameBox.scrollX != MyApp.mGameBox.maxScrollX) {
                this.smallArrow.setFrame(1);
                this.smallArrow.mPosition.set(w - MyApp.SPRITE_SMALL_SIZE, ((h - DY) - MyApp.SPRITE_SMALL_SIZE) / 2 + DY);
                this.smallArrow.draw(gl);
            }
            if (MyApp.mGameBox.scrollY != 0.0f) {
                this.smallArrow.setFrame(3);
                this.smallArrow.mPosition.set(((w - DX) - MyApp.SPRITE_SMALL_SIZE) / 2 + DX, (DY - GameBox.TABLE_DY) + 2);
                this.smallArrow.draw(gl);
            }
            if (MyApp.mGameBox.scrollY != MyApp.mGameBox.maxScrollY) {
                this.smallArrow.setFrame(2);
                this.smallArrow.mPosition.set(((w - DX) - MyApp.SPRITE_SMALL_SIZE) / 2 + DX, h - MyApp.mGameBox.getReklSize() - MyApp.SPRITE_SMALL_SIZE);
                this.smallArrow.draw(gl);
            }
        }
    }

    public void changeSkin() {
        if (this.isInit) {
            for (int i = 0; i < RazX; i++) {
                for (int j = 0; j < RazY; j++) {
                    if (this.poles[i][j] != null) {
                        this.poles[i][j].changeSkin();
                    }
                }
            }
        }
    }

    public void newPosAndSize() {
        if (this.isInit) {
            for (int i = 0; i < RazX; i++) {
                for (int j = 0; j < RazY; j++) {
                    if (this.poles[i][j] != null) {
                        this.poles[i][j].newPosAndSize();
                    }
                }
            }
        }
    }

    /**
     * Marks the first run of cells whose letters spell the base word, fixing each one and showing
     * its letter. Rows are searched before columns, and the search stops at the first match.
     */
    public void selectBaseWord() {
        int lastX;
        if (this.base_word.length == 0) {
            return;
        }
        // The tool line is told the base word's first letter as a 0-based index.
        MyApp.mGameBox.mToolsLine.setLastLetter(this.base_word[0] - 1);
        boolean ok = false;
        // look for the base word horizontally first, then vertically
        int iy = 0;
        while (iy < RazY) {
            int ix = 0;
            while (ix <= RazX - this.base_word.length) {
                // A start is skipped when it is not a letter cell, when the cell before it is a
                // letter, or when a letter cell follows the run; only a word of exactly the base
                // word's length is matched.
                if (!this.poles[ix][iy].getIsChar() || ((ix > 0 && this.poles[ix - 1][iy].getIsChar()) || (ix < RazX - this.base_word.length && this.poles[this.base_word.length + ix][iy].getIsChar()))) {
                    lastX = ix;
                } else {
                    PoleChar pl = (PoleChar) this.poles[ix][iy];
                    if (pl.getTrueLetter() != this.base_word[0]) {
                        lastX = ix;
                    } else {
                        ok = true;
                        int k = 1;
                        while (k < this.base_word.length) {
                            if (this.poles[ix + k][iy].getIsChar()) {
                                PoleChar plNext = (PoleChar) this.poles[ix + k][iy];
                                if (plNext.getTrueLetter() == this.base_word[k]) {
                                    k++;
                                } else {
                                    ok = false;
                                    break;
                                }
                            } else {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            for (int n = 0; n < this.base_word.length; n++) {
                                PoleChar plFix = (PoleChar) this.poles[ix + n][iy];
                                plFix.setIsFixLetter(true);
                                plFix.setCurLetter(this.base_word[n]);
                            }
                            return;
                        }
                        lastX = ix;
                    }
                }
                // Every branch sets lastX to ix, so the scan moves one cell at a time.
                ix = lastX + 1;
            }
            iy++;
        }
        for (int ix = 0; ix < RazX; ix++) {
            int iy2 = 0;
            while (iy2 <= RazY - this.base_word.length) {
                // Same test as the row search, turned to columns: a letter cell with no letter
                // above and none just past the run.
                if (this.poles[ix][iy2].getIsChar() && ((iy2 <= 0 || !this.poles[ix][iy2 - 1].getIsChar()) && (iy2 >= RazY - this.base_word.length || !this.poles[ix][this.base_word.length + iy2].getIsChar()))) {
                    PoleChar pl = (PoleChar) this.poles[ix][iy2];
                    if (pl.getTrueLetter() == this.base_word[0]) {
                        ok = true;
                        int k = 1;
                        while (k < this.base_word.length) {
                            if (this.poles[ix][iy2 + k].getIsChar()) {
                                PoleChar plNext = (PoleChar) this.poles[ix][iy2 + k];
                                if (plNext.getTrueLetter() == this.base_word[k]) {
                                    k++;
                                } else {
                                    ok = false;
                                    break;
                                }
                            } else {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            for (int n = 0; n < this.base_word.length; n++) {
                                PoleChar plFix = (PoleChar) this.poles[ix][iy2 + n];
                                plFix.setIsFixLetter(true);
                                plFix.setCurLetter(this.base_word[n]);
                            }
                            return;
                        }
                    }
                }
                iy2++;
            }
        }
    }

    /**
     * Fixes every letter cell whose true letter appears anywhere in the base word, not only the
     * cells of the word itself.
     */
    public void setAllBaseWordLetter() {
        if (this.base_word == null || this.base_word.length == 0) {
            return;
        }
        for (int i = 0; i < RazX; i++) {
            for (int j = 0; j < RazY; j++) {
                if (this.poles[i][j].getIsChar()) {
                    PoleChar pl = (PoleChar) this.poles[i][j];
                    int let = pl.getTrueLetter();
                    for (int ix = 0; ix < this.base_word.length; ix++) {
                        if (this.base_word[ix] == let) {
                            pl.setCurLetter(let);
                            pl.setIsFixLetter(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void setCrossPos(float x, float y) {
        MyApp.mGameBox.setNewScroll(x, y);
    }

    /**
     * Must be called when a drag starts; crossMove adds each drag offset to this saved scroll and
     * does not add the offsets up.
     */
    public void savePreMoveCoord() {
        preMoveX = MyApp.mGameBox.scrollX;
        preMoveY = MyApp.mGameBox.scrollY;
    }

    public void crossMove(float mX, float mY) {
        float x = preMoveX + mX;
        float y = preMoveY + mY;
        setCrossPos(x, y);
    }

    public int[] getBaseWord() {
        return this.base_word;
    }

    public int[] getLetter_key() {
        return this.letter_key;
    }

    public boolean getIsFocus() {
        return isFocus;
    }

    public int[] getFocusCoord() {
        return new int[]{focusX, focusY};
    }

    /**
     * Unselects the previous cell first. Out-of-range coordinates clear focus but are still
     * stored. Giving the cross focus takes it away from the table, so only one of them is focused
     * at a time.
     */
    public void setFocus(int foX, int foY, boolean FOC) {
        if (isFocus && focusX >= 0 && focusY >= 0 && focusX < RazX && focusY < RazY) {
            this.poles[focusX][focusY].setIsSelected(false);
        }
        isFocus = (foX < 0 || foY < 0 || foX >= RazX || foY >= RazY) ? false : FOC;
        focusX = foX;
        focusY = foY;
        if (isFocus) {
            this.poles[focusX][focusY].setIsSelected(true);
            setFocusRectVisible();
            MyApp.mGameBox.mTable.setFocus(-1, false);
        }
    }

    /**
     * Every cell maps a point with the same geometry, so cell [0][0] stands in for all; the grid
     * must be loaded.
     */
    public int[] getClickCoord(float cX, float cY) {
        return this.poles[0][0].getClickCoord(cX, cY);
    }

    public void setFocusOnClick(float cX, float cY) {
        if (MyApp.mGameBox.getShowErrorsRezim()) {
            return;
        }
        // Focus is cleared first, so a click on a blank cell or outside the grid leaves nothing
        // selected.
        setFocus(-1, -1, false);
        int[] coord = getClickCoord(cX, cY);
        int clickX = coord[0];
        int clickY = coord[1];
        if (clickX < 0 || clickY < 0 || clickX >= RazX || clickY >= RazY) {
            return;
        }
        if (this.poles[clickX][clickY].getIsChar()) {
            setFocus(clickX, clickY, true);
        }
    }

    /**
     * Returns the range of visible cell indices as minX, minY, maxX, maxY, given the cross offset
     * and screen size.
     */
    private int[] getShowRect() {
        return this.poles[0][0].getShowRect(MyApp.mGameBox.ToolsSize + GameBox.TOOLS_DX, MyApp.mGameBox.TableSize + GameBox.TABLE_DY, MyApp.mGameUI.mGLSurfaceView.getWidth(), MyApp.mGameUI.mGLSurfaceView.getHeight());
    }

    public void setFocusRectVisible() {
        if (!isFocus) {
            return;
        }
        int[] sRect = getShowRect();
        // When the focused cell is outside the visible range, the grid scrolls so that the cell
        // moves to the middle. With a visible range of 0 to 6 and focus at column 10, the scroll
        // drops by 7 cell widths at the current scale.
        if (focusX < sRect[0] || focusY < sRect[1] || focusX > sRect[2] || focusY > sRect[3]) {
            // The sum is halved with integer division before becoming float, so an odd sum rounds
            // down.
            float MidFiX = (sRect[2] + sRect[0]) / 2;
            float MidFiY = (sRect[3] + sRect[1]) / 2;
            float dx = MyApp.SPRITE_SIZE * MyApp.mGameBox.Scale * (focusX - MidFiX);
            float dy = MyApp.SPRITE_SIZE * MyApp.mGameBox.Scale * (focusY - MidFiY);
            setCrossPos(MyApp.mGameBox.scrollX - dx, MyApp.mGameBox.scrollY - dy);
        }
    }

    /**
     * Walks past blank cells to the next letter cell in the direction; at the border the focus
     * stays where it was.
     */
    public void setFocusDirect(int dirX, int dirY) {
        if (!isFocus) {
            return;
        }
        int nx = focusX;
        int ny = focusY;
        // step in the given direction until the next letter cell or the border
        while (true) {
            nx += dirX;
            ny += dirY;
            if (nx < 0 || ny < 0 || nx >= RazX || ny >= RazY) {
                break;
            } else if (this.poles[nx][ny].getIsChar()) {
                setFocus(nx, ny, true);
                break;
            }
        }
    }

    /**
     * The cast holds because the click and direction paths focus only letter cells.
     */
    public void setKey(int key) {
        if (isFocus) {
            PoleChar pl = (PoleChar) this.poles[focusX][focusY];
            pl.setCurLetter(key);
            // In fast-keyword mode, typing into a key cell writes the letter to every cell and table
            // slot with the same key index. The whole grid then needs rechecking.
            if (Param.KEYWORD_TYPE == Param.KEYWORD_FAST_KEYWORD && pl.getIsKey()) {
                int keyInd = pl.getKeyIndex();
                setAllLettersOnKeyInd(keyInd, key);
                MyApp.mGameBox.mTable.setAllLettersOnKeyInd(keyInd, key);
                checkErrorsAll();
                return;
            }
            checkErrors(focusX, focusY);
        }
    }

    /**
     * Works only when Param.ERROR2 is set. A key cell with a letter is wrong when its key's table
     * slot holds a different letter; an empty table slot clears the error. Non-key cells are not
     * touched. Call only on letter cells, because of the cast.
     */
    public void checkErrors(int ix, int iy) {
        if (Param.ERROR2) {
            PoleChar pl = (PoleChar) this.poles[ix][iy];
            if (pl.getCurLetter() > 0 && pl.isKey) {
                int ki = pl.getKeyIndex();
                int curKi = MyApp.mGameBox.mTable.poles[ki].getCurLetter();
                if (curKi > 0) {
                    pl.setIsError(curKi != pl.getCurLetter());
                } else {
                    pl.setIsError(false);
                }
            }
        }
    }

    public void checkErrorsAll() {
        if (Param.ERROR2) {
            for (int ix = 0; ix < RazX; ix++) {
                for (int iy = 0; iy < RazY; iy++) {
                    if (this.poles[ix][iy].getIsChar()) {
                        checkErrors(ix, iy);
                    }
                }
            }
        }
    }

    /**
     * The buffer must reach the last cell: 512 plus 5 bytes per cell, at most 512+17*17*5 = 1957
     * bytes. Byte 0 is not written here.
     */
    public void saveCross(byte[] data, boolean errorRezim) {
        data[1] = (byte) RazX;
        data[2] = (byte) RazY;
        data[3] = (byte) LCount;
        // length-prefixed blocks at fixed offsets, cells from offset 512, 5 bytes each
        int ind = 16;
        data[ind] = (byte) this.base_word.length;
        for (int i = 0; i < this.base_word.length; i++) {
            data[ind + i + 1] = (byte) this.base_word[i];
        }
        ind = 32;
        // letter_key is written whole, unused -1 slots included; Java bytes are signed, so -1
        // reads back as -1.
        data[ind] = (byte) this.letter_key.length;
        for (int i = 0; i < this.letter_key.length; i++) {
            data[ind + i + 1] = (byte) this.letter_key[i];
        }
        ind = 80;
        data[ind] = (byte) this.space_key.length;
        for (int i = 0; i < this.space_key.length; i++) {
            data[ind + i + 1] = (byte) this.space_key[i];
        }
        ind = 512;
        for (int ix = 0; ix < RazX; ix++) {
            for (int j = 0; j < RazY; j++) {
                if (this.poles[ix][j].getIsChar()) {
                    PoleChar pl = (PoleChar) this.poles[ix][j];
                    // Cell tag 1 is a letter cell, 2 a blank; cells follow the same
                    // column-by-column order as in loading.
                    data[ind] = 1;
                    int flag = 0;
                    if (pl.getIsFixLetter()) {
                        flag |= 1;
                    }
                    if (pl.getIsKey()) {
                        flag |= 2;
                    }
                    data[ind + 1] = (byte) flag;
                    // In show-errors mode wrong cells hold revealed true letters, so -1 is stored
                    // in their place and the cell reads back as empty.
                    if (errorRezim && pl.getIsError()) {
                        data[ind + 2] = -1;
                    } else {
                        data[ind + 2] = (byte) pl.getCurLetter();
                    }
                    data[ind + 3] = (byte) pl.getTrueLetter();
                    data[ind + 4] = (byte) pl.getKeyIndex();
                } else {
                    data[ind] = 2;
                }
                ind += 5;
            }
        }
    }

    public boolean loadSavedCross(byte[] data) {
        this.isInit = false;
        // The grid sizes are checked only against the upper bound, and LCount is taken as stored.
        if (data[1] < 0 || data[1] > MAX_CROSS_SIZE || data[2] < 0 || data[2] > MAX_CROSS_SIZE) {
            return false;
        }
        RazX = data[1];
        RazY = data[2];
        LCount = data[3];
        // Sizes are set before clearing; deleteCross clears every slot, so the order does not
        // matter to it.
        deleteCross();
        int ind = 16;
        int baseWordLen = data[ind];
        // The limit keeps the base word within its block at bytes 17 to 31, before the letter-key
        // block at 32.
        if (baseWordLen < 0 || baseWordLen >= 16) {
            return false;
        }
        this.base_word = new int[baseWordLen];
        for (int i = 0; i < baseWordLen; i++) {
            this.base_word[i] = data[ind + i + 1];
        }
        ind = 32;
        int letterKeyLen = data[ind];
        if (letterKeyLen < 0 || letterKeyLen > 34) {
            return false;
        }
        this.letter_key = new int[letterKeyLen];
        for (int i = 0; i < letterKeyLen; i++) {
            this.letter_key[i] = data[ind + i + 1];
        }
        ind = 80;
        int spaceKeyLen = data[ind];
        if (spaceKeyLen < 0 || spaceKeyLen > 4) {
            return false;
        }
        this.space_key = new int[spaceKeyLen];
        for (int i = 0; i < spaceKeyLen; i++) {
            this.space_key[i] = data[ind + i + 1];
        }
        ind = 512;
        for (int ix = 0; ix < RazX; ix++) {
            for (int j = 0; j < RazY; j++) {
                // A tag other than 1 or 2 leaves that cell null, though the cursor still moves on
                // by 5.
                if (data[ind] == 2) {
                    this.poles[ix][j] = new PoleNotChar(ix, j);
                } else if (data[ind] == 1) {
                    boolean IsFix = (data[ind + 1] & 1) != 0;
                    boolean IsKey = (data[ind + 1] & 2) != 0;
                    int CurLetter = data[ind + 2];
                    int TrueLetter = data[ind + 3];
                    int iKey = data[ind + 4];
                    this.poles[ix][j] = new PoleChar(ix, j, CurLetter, TrueLetter, IsFix, IsKey, iKey);
                }
                ind += 5;
            }
        }
        // Skins are applied only after all cells exist, which changeSkin requires through isInit.
        this.isInit = true;
        changeSkin();
        return true;
    }

    /**
     * Returns {empty cells, wrong cells, letter cells}. True letters are 1 or more, so an empty
     * cell counts in both of the first two.
     */
    public int[] checkEndGame() {
        int rez = 0;
        int err = 0;
        int charCount = 0;
        for (int ix = 0; ix < RazX; ix++) {
            for (int iy = 0; iy < RazY; iy++) {
                if (this.poles[ix][iy].getIsChar()) {
                    charCount++;
                    PoleChar pl = (PoleChar) this.poles[ix][iy];
                    if (pl.getCurLetter() <= 0) {
                        rez++;
                    }
                    if (pl.getCurLetter() != pl.getTrueLetter()) {
                        err++;
                    }
                }
            }
        }
        return new int[]{rez, err, charCount};
    }

    /**
     * Replaces each wrong or empty letter with the true one and flags it as an error; correct
     * cells lose any error flag.
     */
    public void setShowErrorsRezim() {
        for (int ix = 0; ix < RazX; ix++) {
            for (int iy = 0; iy < RazY; iy++) {
                if (this.poles[ix][iy].getIsChar()) {
                    PoleChar pl = (PoleChar) this.poles[ix][iy];
                    if (pl.getCurLetter() == pl.getTrueLetter()) {
                        pl.setIsError(false);
                    } else {
                        pl.setCurLetter(pl.getTrueLetter());
                        pl.setIsError(true);
                    }
                }
            }
        }
    }

    public int getTrueFocusLetter() {
        if (!getIsFocus()) {
            return -1;
        }
        PoleChar pl = (PoleChar) this.poles[focusX][focusY];
        return pl.getTrueLetter();
    }

    /**
     * A hint is refused for no focus, a fixed cell, or a cell with a negative true letter.
     */
    public boolean canSetHint() {
        if (!getIsFocus()) {
            return false;
        }
        PoleChar pl = (PoleChar) this.poles[focusX][focusY];
        if (pl.getIsFixLetter() || pl.getTrueLetter() < 0) {
            return false;
        }
        return true;
    }

    /**
     * Fixes every cell with this true letter, so a hint shows the letter everywhere it occurs in
     * the grid.
     */
    public void fixAllLetters(int curLetter) {
        if (this.poles == null) {
            return;
        }
        for (int ix = 0; ix < RazX; ix++) {
            for (int iy = 0; iy < RazY; iy++) {
                if (this.poles[ix][iy].getIsChar()) {
                    PoleChar pl = (PoleChar) this.poles[ix][iy];
                    if (pl.getTrueLetter() == curLetter) {
                        pl.setCurLetter(curLetter);
                        pl.setIsFixLetter(true);
                    }
                }
            }
        }
    }

    /**
     * Only key cells with this key index change; non-key cells with the same letter keep their
     * current value.
     */
    public void setAllLettersOnKeyInd(int kI, int curLetter) {
        if (this.poles == null) {
            return;
        }
        for (int ix = 0; ix < RazX; ix++) {
            for (int iy = 0; iy < RazY; iy++) {
                if (this.poles[ix][iy].getIsChar()) {
                    PoleChar pl = (PoleChar) this.poles[ix][iy];
                    if (pl.getIsKey() && pl.getKeyIndex() == kI) {
                        pl.setCurLetter(curLetter);
                    }
                }
            }
        }
    }
}
