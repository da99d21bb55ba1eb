package unnamed;

import java.util.Calendar;

public class DateStamp
{
    /**
     * Holds year, month (1-12), day, hour, minute and second, in that order.
     */
    public int[] fields;

    public DateStamp()
    {
        this.fields = new int[6];
        Calendar var_Calendar = Calendar.getInstance();
        (this.fields)[1] = var_Calendar.get(2) + 1;
        (this.fields)[2] = var_Calendar.get(5);
        (this.fields)[0] = var_Calendar.get(1);
        (this.fields)[3] = var_Calendar.get(11);
        (this.fields)[4] = var_Calendar.get(12);
        (this.fields)[5] = var_Calendar.get(13);
    }

    /**
     * Expects a 1-based month. The time fields are zero.
     */
    public DateStamp(int var_month, int day, int year)
    {
        this.fields = new int[6];
        (this.fields)[1] = var_month;
        (this.fields)[2] = day;
        (this.fields)[0] = year;
        (this.fields)[3] = 0;
        (this.fields)[4] = 0;
        (this.fields)[5] = 0;
    }
}
