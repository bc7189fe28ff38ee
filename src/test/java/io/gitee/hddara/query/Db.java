/*
 * Builds one in-memory H2 database and a MyBatis-Plus session, shared by every test through static
 * fields. open creates and fills sys_role and sys_user. It then sets up MyBatis-Plus with the MPJ
 * join injector, H2 pagination and the MPJ interceptor, and registers both mappers. SysUser and
 * SysRole carry non-column association fields that join queries fill.
 */
package io.gitee.hddara.query;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.MybatisSqlSessionFactoryBuilder;
import com.baomidou.mybatisplus.core.toolkit.GlobalConfigUtils;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.github.yulichang.base.MPJBaseMapper;
import com.github.yulichang.injector.MPJSqlInjector;
import com.github.yulichang.interceptor.MPJInterceptor;

import lombok.Data;

import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.h2.jdbcx.JdbcDataSource;

import java.io.StringReader;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * In-memory H2 database and MyBatis set up as a caller outside Spring does.
 */
public final class Db {
    @Data
    @TableName("sys_role")
    public static class SysRole {
        private Long id;
        private String name;
        /**
         * exist = false keeps users out of the column mapping; join queries with association users
         * fill it.
         */
        @TableField(exist = false)
        private List<SysUser> users;
    }

    @Data
    @TableName("sys_user")
    public static class SysUser {
        private Long id;
        private String userName;
        private Integer age;
        private String email;
        private Long roleId;
        private Long managerId;
        /**
         * Like users above, role and manager are not columns; they are filled by join
         * associations.
         */
        @TableField(exist = false)
        private SysRole role;
        @TableField(exist = false)
        private SysUser manager;
    }

    public interface UserMapper extends MPJBaseMapper<SysUser> {
    }

    public interface RoleMapper extends MPJBaseMapper<SysRole> {
    }

    /**
     * SESSION must be declared first, because USERS and ROLES read it and static initialisers run
     * in textual order.
     */
    public static final SqlSession SESSION = open();
    public static final UserMapper USERS = SESSION.getMapper(UserMapper.class);
    public static final RoleMapper ROLES = SESSION.getMapper(RoleMapper.class);

    private static SqlSession open() {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so the later session still sees the tables.
        dataSource.setURL("jdbc:h2:mem:query;DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection()) {
            ScriptRunner runner = new ScriptRunner(connection);
            // A null log writer silences the script runner's output.
            runner.setLogWriter(null);
            // Users 1 to 4 are aged 20, 30, 40 and 50. bob and dave have no email, and dave has no
            // role. alice manages bob and carol, bob manages dave, and role ops has no users.
            runner.runScript(new StringReader("CREATE TABLE sys_role (id BIGINT PRIMARY KEY, name VARCHAR(20));"
                    + "CREATE TABLE sys_user (id BIGINT PRIMARY KEY, user_name VARCHAR(20), age INT, email VARCHAR(40), role_id BIGINT, manager_id BIGINT);"
                    + "INSERT INTO sys_role VALUES (1, 'admin'), (2, 'dev'), (3, 'ops');"
                    + "INSERT INTO sys_user VALUES (1, 'alice', 20, 'alice@a.com', 1, NULL), (2, 'bob', 30, NULL, 2, 1),"
                    + " (3, 'carol', 40, 'carol@c.com', 2, 1), (4, 'dave', 50, NULL, NULL, 2);"));
        } catch (Exception e) {
            // A failed setup stops class initialisation, so every test that touches Db fails.
            throw new IllegalStateException(e);
        }
        MybatisConfiguration configuration = new MybatisConfiguration(new Environment("test", new JdbcTransactionFactory(), dataSource));
        // Set before the mappers are added, so they gain the join methods, such as selectJoinList,
        // that the tests call.
        GlobalConfigUtils.getGlobalConfig(configuration).setSqlInjector(new MPJSqlInjector());
        MybatisPlusInterceptor pagination = new MybatisPlusInterceptor();
        // The H2 dialect shapes the limit and count SQL behind selectJoinPage.
        pagination.addInnerInterceptor(new PaginationInnerInterceptor(DbType.H2));
        configuration.addInterceptor(pagination);
        configuration.addInterceptor(new MPJInterceptor());
        configuration.addMapper(UserMapper.class);
        configuration.addMapper(RoleMapper.class);
        // openSession(true) auto-commits, and this one session serves all tests.
        return new MybatisSqlSessionFactoryBuilder().build(configuration).openSession(true);
    }

    /**
     * Keeps row order, so assertions check both which users came back and in what order.
     */
    public static List<Long> ids(List<SysUser> users) {
        return users.stream().map(SysUser::getId).collect(Collectors.toList());
    }

    private Db() {
    }
}
