/*
 * Builds and returns a new raw HashMap holding five fixed pairs of opaque string keys and values.
 * Nothing is cached, so each call allocates a fresh map and one caller's changes never reach
 * another.
 */
package com.u.securekeys;

import java.util.HashMap;

final class ProcessedMap {

    public static final HashMap retrieve() {
        // The map is raw-typed, so callers must cast both keys and values back to String.
        HashMap map = new HashMap();
        map.put("b41f330173525dbb89db211fa563c5747c2792fc206a588ecb4d24cfe1ac58cc", "IZQ2DgwoILCNUdKiJ/yrGNKuzyQfEfjIRgH0pGmF4YD63teyCeKfAJLoJnmktFO5");
        map.put("ddd55b16077f5c05319cb956edba80666c5b3a61be864753cceac35134cca4ef", "IZQ4ZewwKERUZaLtA/uhEZJDi3fK/Po1GofXfAp4ob98kcsf3WRuQWIH6aXRn6f5");
        map.put("5dbf7cc1e87d2caed5b8a73a8b3226006948195272a528a78190c890e5804444", "IZQ2WasrTBQKFbGmD/ziLGmjCqr9oe1+Lr24bN5M1RuNVQ1x97Dq1TsaDcGt6GZW");
        map.put("8952f8463a64ff0fbede9ee47138a14c1a68ef1c4550c4b37eda8cf5c0aa68e0", "IZQ2SrakWMYDMgMaP/kkLIV6uYA9lG4wEc5ntO6l+BW0zP+N6DCaKJYSYs12hGW0");
        map.put("b680bb642c111b9c13f11507927e685910ce6e525201752b46d5ccc07eb5bed7", "Ccytq+ELnC8TiX4t3tcf9n9gK8/hITS61UXkttGriZjYPY62LBPhHTkWx0+VPMV1");
        return map;
    }
}
