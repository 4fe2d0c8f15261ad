/*
 * Full-screen canvas with two modes chosen by state: 0 draws a scrolling list of items with a
 * highlight bar, scroll bar and soft-key labels, and 1 draws a titled body of text that is wrapped
 * and scrolled line by line. keyPressed moves the selection or the text offset and hands a chosen
 * item to the listener. showText stores title, body and wrap metrics and switches to mode 1, and
 * back reports -1 to the listener and restores the saved screen. Layout fields are computed once,
 * from the screen size and fonts, when the object is built.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Назначение  Диалог. Подсказки. Дополнительная информация
 */

public class MenuScreen extends FullCanvas {

    private MIDlet midlet; // Ссылка на приложение
    private Displayable returnScreen; // Экран для возврата
    private GameEventListener listener; // Обработчик пунктов меню

  private int screenWidth = getWidth(); // Ширина экрана
  private int screenHeight =getHeight(); // Высота экрана
    /**
     * Raw key codes, compared directly in keyPressed alongside the game actions FIRE, UP and DOWN.
     */
    private int okKey, backKey; // Коды кнопок

  private String[] items;				        // Пункты меню
	private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);	//Шрифт заголовками
	private Font itemFont =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);			    //Шрифт пунктов меню
	private int selected = 0;				   // индекс выбранного пункта меню

    private int firstY = 20;				   // текущая верхняя позиция начала отрисовки меню
	/**
	 * Taken from the bold font, which the selected item is drawn in, plus 2 px of spacing.
	 */
	private int lineHeight = titleFont.getHeight() + 2;	//Вычисляем высоту строки
                                                            // а также смещение между пунктами меню
    private int listTop = 20;				   // верхняя полоса прорусти
                                                            // relative to the top bar.
    private int visibleRows = (screenHeight - lineHeight-4 - 20) / lineHeight;
    										// Опр. кол. строк  на экран в прорусти
    private int firstRow = 0;			           // Перв строка для показа в прорусти
    /**
     * firstRow and lastRow bound the visible window and move together in keyPressed. For example,
     * a 208 px screen with 16 px rows gives visibleRows = (208 - 16 - 4 - 20) / 16 = 10, so
     * lastRow starts at 9.
     */
    private int lastRow = firstRow + visibleRows - 1; // Послд строка для показа в прорусти

    private int selectedColor = 0x33cc66;               //Цвета
    private int itemColor = 0xffffff;
    private int titleColor = 0xffff00;
    private int highlightColor = 0x073F3F;
	private int bgColor = 0x000000;
    private int fillColor = 0xffffff;
    private int scrollBarColor = 0xffff00;
    private int scrollThumbColor =0x63652a;
    private  final int initialMode=1;
    private final int kindCode=0;
    /**
     * 0 shows the menu list and 1 the text page; any other value paints only the background, and
     * keys then only trigger a repaint.
     */
    private int state=0;

    private String title;
    private String body;
    private int scrollOffset=0;
    /**
     * Text box has 10 px side margins and starts 20 px below the title; e.g. a 176x208 screen
     * gives a 156 px wide, 160 px high box at (10, 25).
     */
    private int titleY=5,textY=titleY+20,textX=10,textWidth=screenWidth-20, textHeight=screenHeight - 20 - 28;
    /**
     * An underscore in the body ends the current line and is skipped, and the next line starts
     * indented.
     */
    private String wordSeparator="_";
    /**
     * charWidth is the width of "aa"; it divides textWidth into charsPerLine and serves as the
     * paragraph indent.
     */
    private int fontHeight=itemFont.getHeight(), charWidth=itemFont.stringWidth("aa");
    private int charsPerLine;
    private int bodyLength;
    /**
     * Recounted on each paint of mode 1; keyPressed limits downward scrolling with the count left
     * by the last paint.
     */
    private int lineCount;
    /**
     * Number of text rows that fit in textHeight at fontHeight + 5 px each.
     */
    private int maxScroll;

    /**
     * Keeps the caller's array itself, so setItem writes into it; the menu starts in mode 0 with
     * item 0 selected.
     */
    public MenuScreen( MIDlet m, Displayable back, GameEventListener l, String[] items,int okKey,int backKey) {
        midlet = m;
        returnScreen = back;
        listener = l;
        this.items = items;
        this.okKey = okKey;
        this.backKey = backKey;
    }

    public void setItem(int index, String newItem) 	{

        items[index] = newItem;
        repaint();
    }
    protected void paint( Graphics g)
    {
          g.setColor( bgColor );
          g.fillRect( 0,0,screenWidth, screenHeight);

          // Установка цвета и шрифта
              g.setColor(fillColor);
              // Full-screen clip first, because mode 0 narrows it to the list area further down.
              g.setClip(0, 0, screenWidth, screenHeight);
              g.setFont(titleFont);
              g.setColor(titleColor);

          switch(state)
          {
             case 0:
                      title = "-=МЕНЮ=-";
                      g.drawString(title, screenWidth/2, 2, Graphics.TOP|Graphics.HCENTER);
                  // черта
                      g.drawLine(5, lineHeight+2, screenWidth-5, lineHeight+2);
                   // прорусть с пунктами меню
                      g.setClip(0, lineHeight + 4, screenWidth, visibleRows * lineHeight + 10);
                      // Shifts the list up by firstRow rows so the first visible row lands at
                      // listTop; e.g. firstRow 3 and 16 px rows give 20 - 48 = -28.
                      firstY = listTop - firstRow * lineHeight;

                      // Отрисываем подсветку текущ пункта меню
                      g.setColor(highlightColor);
                      // Highlight starts one pixel above the selected item's text row.
                      g.fillRect(0, firstY - 1 + selected * lineHeight, screenWidth, lineHeight);
                      // отрисываем текст пунктов меню
                      for (int i = 0; i < items.length; i++) {
                          if (i == selected) {
                              g.setColor(selectedColor);
                              g.setFont(titleFont);
                              g.drawString("* " + items[i] + " *", screenWidth/2, (firstY + lineHeight * i), Graphics.TOP|Graphics.HCENTER);
                          } else {
                              g.setColor(itemColor);
                              g.setFont(itemFont);
                              g.drawString(items[i], screenWidth/2, (firstY + lineHeight * i), Graphics.TOP|Graphics.HCENTER);
                          }
                      }
                      g.setColor(scrollBarColor);
                      g.fillRect(screenWidth - 5, listTop, 5, visibleRows * lineHeight + 10);
                      // Thumb is drawn only when the items outnumber the visible rows. Its height
                      // and its step per index are the track height divided by the item count
                      // (integer division); e.g. a 170 px track and 17 items give a 10 px thumb
                      // that moves 10 px per index.
                      if (items.length > visibleRows) {
                          g.setColor(scrollThumbColor);
                          g.fillRect(screenWidth - 5 + 1,
                          (listTop + (visibleRows * lineHeight + 10) /
                          items.length * selected), 3,
                          (visibleRows * lineHeight + 10) /items.length);
                      }
                      g.setClip(0, 0, screenWidth, screenHeight);

                      g.setColor(titleColor);
                      g.drawString("OK", 2, screenHeight-2, Graphics.BOTTOM|Graphics.LEFT);
                      g.drawString("Назад", screenWidth, screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);

                       break;
             case 1:
                    g.setColor( bgColor );
                    g.fillRect( 0,0,screenWidth, screenHeight);
                    g.setColor(titleColor);
                    g.drawString(title, screenWidth/2, titleY, Graphics.TOP|Graphics.HCENTER);
                    g.drawString("Назад", 2, screenHeight-2, Graphics.BOTTOM|Graphics.LEFT);
                    g.drawString("В меню", screenWidth, screenHeight-2, Graphics.BOTTOM|Graphics.RIGHT);
                    // Отрисовка текста информации об игре
                    //Set a clipping area.
                    g.setClip(textX, textY, textWidth, textHeight);
                    g.setColor(fillColor);

                    int lineStart=0,lineEnd=0,lineIndent=0;
                    int pos, charCount=0;
                    // Per-line character budget; it is doubled below for the two titles named
                    // there.
                    int lineChars=charsPerLine;

                    boolean lineFull=false;

                    lineIndent=charWidth;

                    lineCount=0;
                    pos=0;

                    // Для экранов ИНФО и ОЧКИ строка вдвое длиннее
                    if (title=="ИНФО" || title=="ОЧКИ")
                    lineChars=2*charsPerLine;

                    // Scans one character at a time, and a line closes when charCount reaches
                    // lineChars, at an underscore, or at the last character. E.g. "ab_cd" with a
                    // large budget: at pos 2 "ab" is drawn and the next line starts at 3; at pos
                    // 4, the last, lineEnd becomes 5 and "cd" is drawn.
                    while (pos<bodyLength)
                    {
                            charCount++;
                            if ((charCount == lineChars) || (body.substring(pos, pos+1).equals(wordSeparator)) || (pos == bodyLength-1) )
                            {
                                    lineFull=true;
                                    if (pos == bodyLength-1)
                                    lineEnd=bodyLength;
                                    else
                                    lineEnd=pos;
                            }
                            else
                            lineFull=false;

                            if (lineFull)
                            {
                                    g.drawString(body.substring(lineStart, lineEnd), textX + lineIndent,
                                    textY + (lineCount - scrollOffset) * (fontHeight+5), Graphics.TOP|Graphics.LEFT);
                                    charCount = 0;
                                    if (body.substring(pos, pos+1).equals(wordSeparator))
                                    {
                                            lineStart=lineEnd+1;
                                            lineIndent=charWidth;
                                    } //end if
                                    else {
                                            // A break forced by the budget splits mid-word: the
                                            // next line starts unindented at the character that
                                            // triggered the break.
                                            lineStart=lineEnd;
                                            lineIndent=0;
                                            charCount=0;
                                    }
                                    lineCount++;
                            }
                            pos++;
                    }
                            g.setClip(0, 0, screenWidth, screenHeight);

                   break;
             default:
                    break;
          }
    }

    protected void keyPressed( int keyCode )
    {
       int gameAct = getGameAction(keyCode);
            switch(state)
            {
                    case 0:
                    switch (gameAct) {
                        case UP :
                            selected--;
                            if (selected < 0) {
                                // Moving above the first item wraps to the last and scrolls it to
                                // the bottom row; e.g. 17 items and 10 visible rows give firstRow
                                // 7 and lastRow 16.
                                selected = items.length - 1;
                                lastRow = items.length - 1;
                                firstRow = lastRow - visibleRows + 1;
                                if (firstRow < 0) {
                                    firstRow = 0;
                                }
                            } else {
                                // The window scrolls only when the selection moves above firstRow,
                                // and then by one row.
                                if (selected >= firstRow);
                                	else {
                                	firstRow--;
                                	lastRow--;
                            		}
                        		}
                            break;
                        case DOWN :
                            selected++;
                            if (selected >= items.length) {
                                selected = 0;
                                firstRow = 0;
                                lastRow = firstRow + visibleRows - 1;
                            } else {
                                if (selected <= lastRow) ;
                                else {
                                    firstRow++;
                                    lastRow++;
                                }
                            }
                            break;
                    }
                    // Избранный пункт меню был нажат:
                    if ((keyCode== this.okKey) || (gameAct == FIRE)) {
                        // Reports the index and text of the current item; this runs after any UP
                        // or DOWN handling of the same key.
                        listener.onMenuAction(selected, items[selected]);
                    }
                    // "Back" key pressed
                    if (keyCode== this.backKey)
                    {
                        back();
                    }
                    break;
                    case 1:

                              // On the text page okKey leaves through back, while backKey only
                              // returns to the menu list.
                              if (keyCode== this.okKey)
                              {
                                  state=0;
                                    back();
                               }
                              else
                              if (keyCode== this.backKey)
                              {
                                    state=0;
                              }
                              else
                              {
                                  if ((gameAct == Canvas.UP) && (scrollOffset >0))
                                          scrollOffset--;
                                  // Downward scrolling stops once the lines below the offset just
                                  // fill the box; e.g. 30 lines and 8 rows allow offsets up to 22.
                                  if ((gameAct == Canvas.DOWN) && (scrollOffset < (lineCount-maxScroll)))
                                          scrollOffset++;
                              }

                          break;
                    default:
                          break;

            }
        this.repaint();
    }
    public void show()
    {
        Display.getDisplay(midlet).setCurrent(this);
    }
    /**
     * Without a listener nothing happens at all, not even the screen switch.
     */
    public void back() { // Вернутся к программе

        if (listener != null) {
             listener.onMenuAction(-1, null); // "-1" = "back pressed"
             Display.getDisplay(midlet).setCurrent(returnScreen);
        }

    }
    /**
     * Must run before mode 1 is painted, since paint reads body, charsPerLine, bodyLength and
     * maxScroll set here. E.g. a 156 px box with "aa" 12 px wide gives 13 chars per line, and 160
     * px with a 15 px font gives 8 rows.
     */
    public void showText(String title,String text)
    {
         this.title=title;
         this.body=text;
         charsPerLine = (textWidth) / charWidth;
         bodyLength = body.length();
         maxScroll=(textHeight / (fontHeight+5));
         scrollOffset=0;
         state=1;
         repaint();
    }
}
