/*
 * Builds a fixed list of five Friend objects once, when the class is loaded, each marked as
 * located with a phone, name and coordinates; other fields keep their defaults, so status and
 * request status stay null. The list is static and mutable, so changes are seen by every user of
 * it.
 */
package com.cyvovan.locator.model;

import java.util.ArrayList;
import java.util.List;

public class MockFriends {

    public static final List<Friend> FRIENDS = new ArrayList<>();

    static {
        Friend friend1 = new Friend();
        friend1.setId(1);
        friend1.setPhone("5550101");
        friend1.setName("Alpha");
        friend1.setIsLocate(true);
        friend1.setLat(47.759549);
        friend1.setLon(28.986890);
        FRIENDS.add(friend1);

        Friend friend2 = new Friend();
        friend2.setId(2);
        friend2.setPhone("5550102");
        friend2.setName("Bravo");
        friend2.setIsLocate(true);
        friend2.setLat(47.759450);
        friend2.setLon(28.986895);
        FRIENDS.add(friend2);

        Friend friend3 = new Friend();
        friend3.setId(3);
        friend3.setPhone("5550103");
        friend3.setName("Charlie");
        friend3.setIsLocate(true);
        friend3.setLat(47.759549);
        friend3.setLon(28.986681);
        FRIENDS.add(friend3);

        Friend friend4 = new Friend();
        friend4.setId(4);
        friend4.setPhone("5550104");
        friend4.setName("Delta");
        friend4.setIsLocate(true);
        friend4.setLat(47.759549);
        friend4.setLon(28.986709);
        FRIENDS.add(friend4);

        // The first four points lie within roughly 20 metres of each other; this one sits about
        // 0.038 degrees of longitude further east, close to 3 km at this latitude.
        Friend friend5 = new Friend();
        friend5.setId(5);
        friend5.setPhone("5550105");
        friend5.setName("Echo");
        friend5.setIsLocate(true);
        friend5.setLat(47.761545);
        friend5.setLon(29.024668);
        FRIENDS.add(friend5);
    }
}
