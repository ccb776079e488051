package com.obmerex.ide.tests.inside;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The PostgreSQL server of this machine that the DB tables checks create their databases in. Set by
 * the environment (defaults in brackets): EMP_TEST_PG_URL, the JDBC URL of its server without a
 * database (jdbc:postgresql://localhost:5432/), EMP_TEST_PG_USER (emp), EMP_TEST_PG_PASSWORD (emp);
 * the user may create databases. The driver is the plug-in's own (lib/postgresql.jar).
 */
final class Database {
    private Database() {}

    static final String SERVER = env("EMP_TEST_PG_URL", "jdbc:postgresql://localhost:5432/");
    static final String USER = env("EMP_TEST_PG_USER", "emp");
    static final String PASSWORD = env("EMP_TEST_PG_PASSWORD", "emp");

    static String url(String database) {
        return SERVER + database;
    }

    static Connection admin() throws Exception {
        return connect("postgres");
    }

    static Connection connect(String database) throws Exception {
        Class.forName("org.postgresql.Driver");
        try {
            return DriverManager.getConnection(url(database), USER, PASSWORD);
        } catch (java.sql.SQLException e) {
            throw new AssertionError("no PostgreSQL server for the tests at " + url(database) + " (user " + USER
                    + "; README, Build and test): " + e.getMessage(), e);
        }
    }

    private static String env(String name, String fallback) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? fallback : v;
    }
}
