-- Tables of the server's database, as database.ParsedDataSqlStatements writes them.
CREATE TABLE IF NOT EXISTS device (
    id BIGINT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS datapacket (
    id INT AUTO_INCREMENT PRIMARY KEY,
    device_id BIGINT NOT NULL,
    timestamp DATETIME NOT NULL,
    FOREIGN KEY (device_id) REFERENCES device (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS gps_data (
    datapacket_id INT NOT NULL,
    longitude DOUBLE NOT NULL,
    latitude DOUBLE NOT NULL,
    altitude SMALLINT NOT NULL,
    angle SMALLINT NOT NULL,
    no_of_satellites TINYINT NOT NULL,
    FOREIGN KEY (datapacket_id) REFERENCES datapacket (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS io_event (
    id INT AUTO_INCREMENT PRIMARY KEY,
    datapacket_id INT NOT NULL,
    event_name VARCHAR(64) NOT NULL,
    value VARCHAR(64) NOT NULL,
    FOREIGN KEY (datapacket_id) REFERENCES datapacket (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS raw_data (
    io_event_id INT NOT NULL,
    name VARCHAR(64) NOT NULL,
    value VARCHAR(64) NOT NULL,
    FOREIGN KEY (io_event_id) REFERENCES io_event (id) ON DELETE CASCADE
);
