/*
 * Checks each condition Type that a Query annotation produces, by filtering the four users in Db
 * and comparing the ids returned in order. The find helper builds a fresh UserQuery, lets a case
 * set some fields, and returns the ids its wrapper selects. Unset fields add nothing, so each case
 * isolates one condition. Later cases show values that add no condition, and several props joined
 * by OR or AND.
 */
package io.gitee.hddara.query;

import cn.hutool.core.map.MapUtil;

import io.gitee.hddara.query.Db.SysUser;
import io.gitee.hddara.query.annotation.Query;
import io.gitee.hddara.query.enums.Link;
import io.gitee.hddara.query.enums.Type;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static io.gitee.hddara.query.Db.USERS;
import static io.gitee.hddara.query.Db.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConditionQueryTest {
    static class UserQuery extends BaseQuery<SysUser> {
        /**
         * Typed as Object so it can also hold a map. A map of user_name to carol matches only id
         * 3.
         */
        @Query
        Object id;
        @Query(props = "id", type = Type.NOT_EQUAL)
        Long idNot;
        @Query(props = "age", type = Type.GREATER_THAN)
        Integer ageGt;
        @Query(props = "age", type = Type.GREATER_THAN_EQUAL)
        Integer ageGe;
        @Query(props = "age", type = Type.LESS_THAN)
        Integer ageLt;
        @Query(props = "age", type = Type.LESS_THAN_EQUAL)
        Integer ageLe;
        @Query(props = "userName", type = Type.LIKE)
        String nameLike;
        @Query(props = "userName", type = Type.NOT_LIKE)
        String nameNotLike;
        @Query(props = "userName", type = Type.LEFT_LIKE)
        String nameEnds;
        @Query(props = "userName", type = Type.RIGHT_LIKE)
        String nameStarts;
        @Query(props = "id", type = Type.IN)
        Object idIn;
        @Query(props = "id", type = Type.NOT_IN)
        Object idNotIn;
        @Query(props = "age", type = Type.BETWEEN)
        Object ageBetween;
        @Query(props = "age", type = Type.NOT_BETWEEN)
        Object ageNotBetween;
        @Query(props = "email", type = Type.IS_NULL)
        Object emailNull;
        @Query(props = "email", type = Type.NOT_NULL)
        Object emailNotNull;
        @Query(props = "id", type = Type.IGNORE)
        Long ignored;
        /**
         * props names the column user_name directly, and underlineCase = false leaves it
         * unconverted.
         */
        @Query(props = "user_name", underlineCase = false)
        String rawName;
        /**
         * With two props and no propLink, the test below shows the props are joined by OR.
         */
        @Query(props = {"userName", "email"}, type = Type.LIKE)
        String nameOrEmail;
        @Query(props = {"userName", "email"}, type = Type.LIKE, propLink = Link.AND)
        String nameAndEmail;
    }

    /**
     * A new query is needed on each call, because a wrapper that has been built is kept on its
     * query.
     */
    private static List<Long> find(Consumer<UserQuery> setup) {
        UserQuery query = new UserQuery();
        setup.accept(query);
        return ids(USERS.selectJoinList(SysUser.class, query.wrapper()));
    }

    @Test
    void eachTypeFiltersTheMainTable() {
        assertEquals(Arrays.asList(2L), find(q -> q.id = 2L));
        assertEquals(Arrays.asList(3L), find(q -> q.id = MapUtil.of("user_name", "carol")));
        assertEquals(Arrays.asList(1L, 3L, 4L), find(q -> q.idNot = 2L));
        assertEquals(Arrays.asList(3L, 4L), find(q -> q.ageGt = 30));
        assertEquals(Arrays.asList(2L, 3L, 4L), find(q -> q.ageGe = 30));
        assertEquals(Arrays.asList(1L), find(q -> q.ageLt = 30));
        assertEquals(Arrays.asList(1L, 2L), find(q -> q.ageLe = 30));
        // alice, carol and dave contain a; bob does not.
        assertEquals(Arrays.asList(1L, 3L, 4L), find(q -> q.nameLike = "a"));
        assertEquals(Arrays.asList(2L), find(q -> q.nameNotLike = "a"));
        // LEFT_LIKE matches names ending in e, so alice and dave.
        assertEquals(Arrays.asList(1L, 4L), find(q -> q.nameEnds = "e"));
        // RIGHT_LIKE matches names starting with b, so only bob.
        assertEquals(Arrays.asList(2L), find(q -> q.nameStarts = "b"));
        assertEquals(Arrays.asList(1L, 3L), find(q -> q.idIn = Arrays.asList(1L, 3L)));
        // A boxed array is accepted for IN and NOT IN, as is a List above and a primitive long
        // array below.
        assertEquals(Arrays.asList(2L, 4L), find(q -> q.idNotIn = new Long[]{1L, 3L}));
        assertEquals(Arrays.asList(1L, 3L), find(q -> q.idIn = new long[]{1L, 3L}));
        // BETWEEN 30 AND 40 is inclusive, so bob (30) and carol (40) match.
        assertEquals(Arrays.asList(2L, 3L), find(q -> q.ageBetween = new Integer[]{30, 40}));
        assertEquals(Arrays.asList(1L, 4L), find(q -> q.ageNotBetween = Arrays.asList(30, 40)));
        // A true value turns on IS_NULL. Only bob and dave have no email.
        assertEquals(Arrays.asList(2L, 4L), find(q -> q.emailNull = true));
        assertEquals(Arrays.asList(1L, 3L), find(q -> q.emailNotNull = "yes"));
        assertEquals(Arrays.asList(2L), find(q -> q.rawName = "bob"));
    }

    @Test
    void valuesThatAddNoCondition() {
        List<Long> all = Arrays.asList(1L, 2L, 3L, 4L);
        // An empty string adds no LIKE, so all users come back.
        assertEquals(all, find(q -> q.nameLike = ""));
        assertEquals(all, find(q -> q.ignored = 1L));
        // A one-element array gives no range, so BETWEEN is skipped.
        assertEquals(all, find(q -> q.ageBetween = new Integer[]{30}));
        // false for IS_NULL and 0 for NOT_NULL add no condition.
        assertEquals(all, find(q -> q.emailNull = false));
        assertEquals(all, find(q -> q.emailNotNull = 0));
    }

    @Test
    void severalPropsLinkedByOrAndAnd() {
        assertEquals(Arrays.asList(2L, 3L), find(q -> {
            q.nameOrEmail = "o";
            q.ageGt = 25;
        }));
        // With AND, both must contain o. bob has no email and alice's name has no o, so only carol
        // matches.
        assertEquals(Arrays.asList(3L), find(q -> q.nameAndEmail = "o"));
    }
}
