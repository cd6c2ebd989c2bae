/*
 * Holds one message's id, title and text, with two long fields named for its sending and reading.
 */
package com.talnelia.ssa.entries;

public class ServerMessage {

    public int id;
    public long sended;
    public long readed;
    public String title;
    public String text;

}
