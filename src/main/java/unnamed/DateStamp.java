/*
 * Holds a date and time as six ints: year, month, day, hour, minute, second. One constructor reads
 * the current time; the other sets a date at midnight.
 */
package unnamed;

import java.util.Calendar;

public class DateStamp
{
    public int[] fields;

    public DateStamp()
    {
        this.fields = new int[6];
        // Calendar months count from 0, so one is added.
        Calendar now = Calendar.getInstance();
        (this.fields)[1] = now.get(2) + 1;
        (this.fields)[2] = now.get(5);
        (this.fields)[0] = now.get(1);
        (this.fields)[3] = now.get(11);
        (this.fields)[4] = now.get(12);
        (this.fields)[5] = now.get(13);
    }

    public DateStamp(int month, int day, int year)
    {
        this.fields = new int[6];
        (this.fields)[1] = month;
        (this.fields)[2] = day;
        (this.fields)[0] = year;
        (this.fields)[3] = 0;
        (this.fields)[4] = 0;
        (this.fields)[5] = 0;
    }
}
