/*
 * Holds the settings of one connection as public mutable fields, filled one at a time through
 * setters after the no-argument constructor. Values are stored exactly as given, with no checks or
 * conversion. Every field has a setter, but label, timeout, retries, address, channel and enabled
 * have readers while detail has none.
 */
package app.devicecheck;

public class ConnectionSettings
{
    public String label;
    public boolean enabled;
    public int timeout;
    public int retries;
    public String address;
    public int channel;
    public String detail;

    /**
     * Leaves each field at its Java default: null strings, false, and zero numbers until a setter
     * runs.
     */
    public ConnectionSettings()
    {

    }

    public int getChannel()
    {
        return channel;
    }

    public void setChannel(int channel)
    {
        this.channel = channel;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getLabel()
    {
        return label;
    }

    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    public int getRetries()
    {
        return retries;
    }

    public String getAddress()
    {
        return address;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }
}
