-- Stand-in data for the DSN MyDSN that JDataServer serves: run as SA when it starts, one statement a line.
CREATE USER "username" PASSWORD 'password' ADMIN
CREATE USER "user" PASSWORD 'password' ADMIN
