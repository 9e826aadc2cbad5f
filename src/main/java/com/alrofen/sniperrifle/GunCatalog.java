/*
 * Fixed table of the selectable guns, shared as an interface constant so that implementing
 * activities can refer to guns directly. Array order defines the ids: MainActivity lists the names
 * in this order and passes the chosen position as gun_id, and GameActivity uses it as the index.
 */
package com.alrofen.sniperrifle;

public interface GunCatalog {

    /**
     * Each entry gives the name string, then the colour, red and green overlay asset names, the
     * sound, and the looping flag. The last three values are the scope radius and centre x, y in
     * overlay-image pixels, which ScopeView scales to the screen. Only the last gun loops, so it
     * fires while held rather than once per tap.
     */
    public final static GunSpec[] guns = {
            new GunSpec(R.string.gun_a,
                    "gun_a.png",
                    "gun_a_r.png",
                    "gun_a_g.png",
                    R.raw.gun_a,
                    false,
                    180,
                    327,
                    297),
            new GunSpec(R.string.gun_b,
                    "gun_b.png",
                    "gun_b_r.png",
                    "gun_b_g.png",
                    R.raw.gun_b,
                    false,
                    178,
                    334,
                    293),
            new GunSpec(R.string.gun_c,
                    "gun_c.png",
                    "gun_c_r.png",
                    "gun_c_g.png",
                    R.raw.gun_c,
                    false,
                    150,
                    508,
                    418),
            new GunSpec(R.string.gun_d,
                    "gun_d.png",
                    "gun_d_r.png",
                    "gun_d_g.png",
                    R.raw.gun_d,
                    false,
                    182,
                    456,
                    296),
            new GunSpec(R.string.gun_e,
                    "gun_e.png",
                    "gun_e_r.png",
                    "gun_e_g.png",
                    R.raw.gun_e,
                    false,
                    82,
                    187,
                    379),
            new GunSpec(R.string.gun_f,
                    "gun_f.png",
                    "gun_f_r.png",
                    "gun_f_g.png",
                    R.raw.gun_f,
                    true,
                    130,
                    258,
                    235),
    };
}
