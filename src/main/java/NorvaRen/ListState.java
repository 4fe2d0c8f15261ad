/*
 * Holds the bounds, visible index range and scroll position of one list window as public fields
 * that callers read and write directly. Each setBounds variant and each setStart method marks the
 * state active and stores a start and end index. reset and finish clear the active flag and pos,
 * and finish also raises finished.
 */
package NorvaRen;

/**
* For keeping list window parameters. Not thread safe.
*/
public class ListState {

        public int startIndex;
        public int endIndex;
        public int pos;
        public int x, y, width, height;
        public int scrollPos;
        public boolean finished, active;
        public int extra;	// extra parameter
        public int limit;
        public int count;
        public ListState() { reset(); }
        /**
         * Leaves the indices, bounds and scrollPos as they were; only the two flags and pos are
         * cleared.
         */
        public void reset() { active = finished = false; pos = 0; }
        public void finish() { active = false; finished = true; pos = 0; }
        public void setBounds(int l, int h, int x, int y, int height) {
                active = true;
                startIndex = l; endIndex = h;
                this.x = x; this.y = y;
                this.height = height;
                scrollPos = 0;
        }
        public void setBoundsAndFlag(int l, int h, int x, int y, int height, int scrollPos, boolean flag) {
                active = true;
                startIndex = l; endIndex = h;
                this.x = x; this.y = y;
                this.height = height;
                this.scrollPos = scrollPos;
        }
        public void setBoundsWithLimit(int l, int h, int x, int y, int height, int limit) {
                active = true;
                startIndex = l; endIndex = h;
                this.x = x; this.y = y;
                this.height = height;
                scrollPos = 0;
                this.limit = limit;
        }
        /**
         * Keeps the earlier x, y and height, replacing only the index range and rewinding
         * scrollPos to 0.
         */
        public void setStart(int l, int h) { active = true; startIndex = l; endIndex = h; scrollPos = 0; }
        public void setStartDir(int l, int h, int c) { active = true; startIndex = l; endIndex = h; scrollPos = 0; count = c; }
}
