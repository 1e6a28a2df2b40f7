/*
 * Records the time of the last server sync and a sync count. Dates are copied on the way out, so
 * callers cannot change the stored value.
 */
package app.keystore;

import java.util.Date;

public class SyncStatus
{
    private Date lastServerSync;
    private int syncCount;

    public void setLastServerSyncDate(long dateMillis)
    {
        // -1 means no date and leaves any earlier value in place.
        if (dateMillis != -1)
        {
            this.lastServerSync = new Date(dateMillis);
        }
    }

    public Date getLastServerSyncDate()
    {
        // Stays null until a date other than -1 has been set.
        if (lastServerSync != null)
        {
            return new Date(lastServerSync.getTime());
        }
        return null;
    }

    public void setSyncCount(int syncCount)
    {
        this.syncCount = syncCount;
    }

    public int getSyncCount()
    {
        return syncCount;
    }
}
