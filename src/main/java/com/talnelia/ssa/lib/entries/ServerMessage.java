/*
 * Plain record of a message: text, title, an integer id, and long sended and readed values.
 */
package com.talnelia.ssa.lib.entries;

public class ServerMessage
{
    public String text;
    public String title;
    public int id;
    public long sended;
    public long readed;
}
