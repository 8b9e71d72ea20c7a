/*
 * Suffix-rewriting routine that works on positions b, c, d, e and f inherited from fo1. n runs a
 * forward pass driven by table k, then a forward scan, then marks region positions i and h. It
 * then applies backward steps using tables n, o and p and the helpers p, q and r, and ends with a
 * forward pass over table l. Positions saved as distances from c are restored as c minus that
 * distance. Fields h, i and j are per-instance state shared by n, o, p, q and r.
 */
package unnamed;

public final class zx extends fo1
{

    public zx()
    {
    }

    @Override
    public final boolean n()
    {
        // start keeps the entry value of b, and the later passes reset b to it before they begin.
        int start = b;
        // Forward pass with the first among table
        while(true)
        {
            e = b;
            // A result of 0 stops the loop; values 1 to 5 call m with an empty string and repeat,
            // and 6 advances b by one unless it has reached c.
            int among = c(k, 11);
            if(among == 0)
                break;
            int cursor = b;
            f = cursor;
            switch(among)
            {
            case 0:
                break;

            case 1:
                m("");
                continue;

            case 2:
                m("");
                continue;

            case 3:
                m("");
                continue;

            case 4:
                m("");
                continue;

            case 5:
                m("");
                continue;

            // At c there is nothing left to step over, so the loop ends instead of moving b past
            // c.
            case 6:
                if(cursor >= c)
                    break;
                cursor++;
                b = cursor;
                continue;

            default:
                continue;
            }
            break;
        }
        // b and e go back to start so the next step sees the whole input again.
        b = start;
        e = start;
        if(!a(1, ""))
        {
            b = start;
        } else
        {
            f = b;
            m("");
        }
        // Each iteration tries the two a(1, "") branches at the current position. After a
        // successful m call, b returns to the iteration's start and the same position is tried
        // again; b advances only through the increment at the bottom.
        while(true)
        {
            int cursor = b;
            char[] vowels = q;
            if(e(vowels, 97, 232))
            {
                int bra = e = b;
                if(a(1, ""))
                {
                    f = b;
                    if(e(vowels, 97, 232))
                    {
                        m("");
                        b = cursor;
                        continue;
                    }
                }
                // If the second e check fails, b returns to the saved position so the alternative
                // a(1, "") branch starts from the same place.
                b = bra;
                if(a(1, ""))
                {
                    f = b;
                    m("");
                    b = cursor;
                    continue;
                }
            }
            b = cursor;
            int limit = c;
            // Once b reaches c the scan is done and everything below runs once, ending in return
            // true, the only return in n.
            if(cursor >= limit)
            {
                // Mark the regions h and i (i is at least 3)
                b = start;
                // h and i start at c and keep that value when no position matches below; i can be
                // set while h stays at c if a later inner scan reaches c.
                i = limit;
                h = limit;
                while(true)
                {
                    if(e(q, 97, 232))
                    {
                        regions:
                        while(true)
                        {
                            if(h(q, 97, 232))
                            {
                                // i takes the position found here but is raised to 3 when smaller:
                                // position 1 gives i 3, and position 5 keeps 5.
                                if((i = b) < 3)
                                    i = 3;
                                while(!e(q, 97, 232))
                                {
                                    int pos = b;
                                    if(pos >= c)
                                        break regions;
                                    pos++;
                                    b = pos;
                                }
                                while(!h(q, 97, 232))
                                {
                                    int pos = b;
                                    if(pos >= c)
                                        break regions;
                                    pos++;
                                    b = pos;
                                }
                                // h is set only when both inner scans find a match before c.
                                h = b;
                                break;
                            }
                            int pos = b;
                            if(pos >= c)
                                break;
                            pos++;
                            b = pos;
                        }
                        break;
                    }
                    int pos = b;
                    if(pos >= c)
                        break;
                    pos++;
                    b = pos;
                }
                // Backward suffix steps
                d = start;
                int end = c;
                b = end;
                int fromEnd = end - end;
                f = end;
                // d(n, 5) selects a case: 1 calls m("heid") only when i <= pos, 2 runs q, and 3
                // calls l only when i <= pos and i(s, 97, 232) succeeds; 0 skips all of them.
                int among = d(n, 5);
                if(among != 0)
                {
                    int pos = b;
                    e = pos;
                    if(among != 1)
                    {
                        if(among != 2)
                        {
                            if(among == 3 && i <= pos && i(s, 97, 232))
                            {
                                l();
                            }
                        } else
                        {
                            q();
                        }
                    } else if(i <= pos)
                    {
                        m("heid");
                    }
                }
                int limit2 = c;
                // b is restored before p(), which clears j and sets it again only when its own
                // steps succeed; case 5 of table o reads j later.
                int fromEnd2 = limit2 - (b = limit2 - fromEnd);
                p();
                int limit3 = c;
                int pos2 = limit3 - fromEnd2;
                b = pos2;
                int fromEnd3 = limit3 - pos2;
                f = pos2;
                // This block continues only when b(4, "heid") matches and o() holds; l runs only
                // when b(1, "") then fails, and q follows only if b(2, "") succeeds afterwards.
                if(b(4, "heid"))
                {
                    e = b;
                    if(o())
                    {
                        int mark = c - b;
                        if(!b(1, ""))
                        {
                            b = c - mark;
                            l();
                            f = b;
                            if(b(2, ""))
                            {
                                e = b;
                                q();
                            }
                        }
                    }
                }
                int limit4 = c;
                int pos3 = limit4 - fromEnd3;
                b = pos3;
                int fromEnd4 = limit4 - pos3;
                f = pos3;
                // Every case of d(o, 6) needs o(). Case 1 calls l, then calls l again only when
                // b(2, "") matches, o() holds and b(1, "") fails; otherwise it restores b to mark
                // and runs r(). Case 2 calls l only if b(1, "") fails, 3 calls l then p(), 4 calls
                // l, and 5 calls l only if j is true.
                int among2 = d(o, 6);
                if(among2 != 0)
                {
                    e = b;
                    if(among2 != 1)
                    {
                        if(among2 != 2)
                        {
                            if(among2 != 3)
                            {
                                if(among2 != 4)
                                {
                                    if(among2 == 5 && o() && j)
                                    {
                                        l();
                                    }
                                } else if(o())
                                {
                                    l();
                                }
                            } else if(o())
                            {
                                l();
                                p();
                            }
                        } else if(o())
                        {
                            int mark = c - b;
                            if(!b(1, ""))
                            {
                                b = c - mark;
                                l();
                            }
                        }
                    } else if(o())
                    {
                        l();
                        int limit5 = c;
                        int pos4 = b;
                        int mark = limit5 - pos4;
                        f = pos4;
                        if(b(2, ""))
                        {
                            e = b;
                            if(o())
                            {
                                int mark2 = c - b;
                                if(!b(1, ""))
                                {
                                    b = c - mark2;
                                    l();
                                } else
                                {
                                    b = c - mark;
                                    r();
                                }
                            } else
                            {
                                b = c - mark;
                                r();
                            }
                        } else
                        {
                            b = c - mark;
                            r();
                        }
                    }
                }
                b = c - fromEnd4;
                if(i(r, 73, 232))
                {
                    int mark = c - b;
                    if(d(p, 4) != 0 && i(q, 97, 232))
                    {
                        int pos5 = c - mark;
                        b = pos5;
                        f = pos5;
                        // Like r(), this steps back only when pos is above d: pos 7 with d 3 sets
                        // b and e to 6 before l(), while pos equal to d does nothing.
                        if(pos5 > d)
                        {
                            e = b = pos5 - 1;
                            l();
                        }
                    }
                }
                // Final forward pass with the last among table
                int backLimit = b = d;
                // The last pass starts from d, and b is set back to d after the loop.
                while(true)
                {
                    e = b;
                    int among3 = c(l, 3);
                    if(among3 == 0)
                        break;
                    int pos6 = b;
                    f = pos6;
                    if(among3 == 0)
                        break;
                    if(among3 == 1)
                    {
                        m("");
                        continue;
                    }
                    if(among3 == 2)
                    {
                        m("");
                        continue;
                    }
                    if(among3 != 3)
                        continue;
                    // Case 3 advances b by one and stops at c, as case 6 of the first pass does.
                    if(pos6 >= c)
                        break;
                    pos6++;
                    b = pos6;
                }
                b = backLimit;
                return true;
            }
            cursor++;
            b = cursor;
        }
    }

    /**
     * j is cleared first so it reflects only this call; it becomes true only when b(1, "")
     * matches, i <= b holds and i(q, 97, 232) succeeds, after which l and r run.
     */
    public final void p()
    {
        j = false;
        f = b;
        if(b(1, ""))
        {
            e = b;
            if(i <= b)
            {
                int fromEnd = c - b;
                if(i(q, 97, 232))
                {
                    b = c - fromEnd;
                    l();
                    j = true;
                    r();
                }
            }
        }
    }

    /**
     * Proceeds only when i <= b and i(q, 97, 232) succeeds; b is restored from the saved distance
     * before b(3, ""), and l and r run only when that probe fails.
     */
    public final void q()
    {
        if(i <= b)
        {
            int fromEnd = c - b;
            if(i(q, 97, 232))
            {
                int i1 = c;
                fromEnd = i1 - (b = i1 - fromEnd);
                if(!b(3, ""))
                {
                    b = c - fromEnd;
                    l();
                    r();
                }
            }
        }
    }

    /**
     * Returns false when d(m, 3) finds nothing. Otherwise b is restored, and the call succeeds
     * only if the position is above d, stepping b and e back by one before l(). p and q ignore the
     * result.
     */
    public final boolean r()
    {
        int fromEnd = c - b;
        if(d(m, 3) == 0)
            return false;
        int pos = b = c - fromEnd;
        f = pos;
        if(pos <= d)
        {
            return false;
        } else
        {
            e = b = pos - 1;
            l();
            return true;
        }
    }

    /**
     * All zx instances compare equal, and hashCode uses the class name, so equal objects share one
     * hash.
     */
    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof zx;
    }

    @Override
    public final int hashCode()
    {
        return zx.class.getName().hashCode();
    }

    /**
     * Tables built in the static block; each is passed to c or d together with its own length.
     */
    public static final j4 k[];
    public static final j4 l[];
    public static final j4 m[];
    public static final j4 n[];
    public static final j4 o[];
    public static final j4 p[];
    public static final char q[] = {};
    public static final char r[] = {};
    public static final char s[] = {};
    /**
     * h and i are region positions set in n; o() compares h with b, and several steps compare i
     * with b.
     */
    public int h;
    public int i;
    /**
     * Set by p() and read by case 5 of table o.
     */
    public boolean j;

    /**
     * True when b is at or past h: h 4 with b 6 gives true, and h 4 with b 3 gives false.
     */
    public final boolean o()
    {
        return h <= b;
    }

    static 
    {
        // A single zx instance serves as the method object for every table entry.
        zx methodObject = new zx();
        k = (new j4[] {
            new j4("", -1, 6, "", methodObject), new j4("", 0, 1, "", methodObject), new j4("", 0, 1, "", methodObject), new j4("", 0, 2, "", methodObject), new j4("", 0, 2, "", methodObject), new j4("", 0, 3, "", methodObject), new j4("", 0, 3, "", methodObject), new j4("", 0, 4, "", methodObject), new j4("", 0, 4, "", methodObject), new j4("", 0, 5, "", methodObject), new j4("", 0, 5, "", methodObject)
        });
        l = (new j4[] {
            new j4("", -1, 3, "", methodObject), new j4("", 0, 2, "", methodObject), new j4("", 0, 1, "", methodObject)
        });
        m = (new j4[] {
            new j4("dd", -1, -1, "", methodObject), new j4("kk", -1, -1, "", methodObject), new j4("tt", -1, -1, "", methodObject)
        });
        n = (new j4[] {
            new j4("", -1, 2, "", methodObject), new j4("", -1, 3, "", methodObject), new j4("", -1, 2, "", methodObject), new j4("heden", 2, 1, "", methodObject), new j4("", -1, 3, "", methodObject)
        });
        o = (new j4[] {
            new j4("end", -1, 1, "", methodObject), new j4("", -1, 2, "", methodObject), new j4("", -1, 1, "", methodObject), new j4("lijk", -1, 3, "", methodObject), new j4("baar", -1, 4, "", methodObject), new j4("bar", -1, 5, "", methodObject)
        });
        p = (new j4[] {
            new j4("aa", -1, -1, "", methodObject), new j4("ee", -1, -1, "", methodObject), new j4("oo", -1, -1, "", methodObject), new j4("uu", -1, -1, "", methodObject)
        });
    }
}
