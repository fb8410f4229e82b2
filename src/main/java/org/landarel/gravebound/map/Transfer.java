/*
 * Holds a source position, a level name, a destination position and a secret flag that defaults to
 * false; it only stores and returns these, keeping the Vector2 objects passed in rather than
 * copies.
 */
package org.landarel.gravebound.map;

import com.badlogic.gdx.math.Vector2;

public class Transfer
{
    private Vector2 from;
    private String level;
    private Vector2 to;
    private boolean secret = false;

    public Transfer () { }

    public Transfer (Vector2 from, String level, Vector2 to)
    {
        this.from = from;
        this.level = level;
        this.to = to;
    }

    public Transfer (Vector2 from, String level, Vector2 to, boolean secret)
    {
        this.from = from;
        this.level = level;
        this.to = to;
        this.secret = secret;
    }

    public Vector2 getFrom()
    {
        return from;
    }

    public void setFrom(Vector2 from)
    {
        this.from = from;
    }

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public Vector2 getTo()
    {
        return to;
    }

    public void setTo(Vector2 to)
    {
        this.to = to;
    }

    public boolean isSecret ()
    {
        return secret;
    }

    public void setSecret (boolean secret)
    {
        this.secret = secret;
    }
}
