-- Schema of the satscada database: the locator web service (001_ws) and the ingestion classes of
-- common (003_satscada: ScanData, ConfigTables, ConfigProperties, Config2Tables, CalloutParser).
-- Re-runnable: mariadb -u root < satscada.sql (bin/mariadb-start.sh loads it).

CREATE DATABASE IF NOT EXISTS satscada CHARACTER SET utf8mb4;

-- The programs' account (server.properties server.db.username / server.db.password)
CREATE USER IF NOT EXISTS 'satscada'@'localhost' IDENTIFIED BY 'satscada';
CREATE USER IF NOT EXISTS 'satscada'@'127.0.0.1' IDENTIFIED BY 'satscada';
GRANT ALL PRIVILEGES ON satscada.* TO 'satscada'@'localhost';
GRANT ALL PRIVILEGES ON satscada.* TO 'satscada'@'127.0.0.1';
FLUSH PRIVILEGES;

USE satscada;

-- ---- Locator web service (LocationService)

-- One row a request: reqtype/gridtype are LocationService.REQTYPE_* / GRID_*
CREATE TABLE IF NOT EXISTS requestlog (
  id        INT AUTO_INCREMENT PRIMARY KEY,
  timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  ipaddr    VARCHAR(64),
  reqtype   INT,
  lat       DOUBLE,
  lng       DOUBLE,
  gridtype  INT,
  grid      VARCHAR(64),
  usr       VARCHAR(64),
  origin    VARCHAR(255)
);

-- Requests per IP address of the rate-limited user, cleared every hour
CREATE TABLE IF NOT EXISTS ipcount (
  ip       VARCHAR(64) PRIMARY KEY,
  requests INT NOT NULL DEFAULT 0
);

-- The one row holding the time ipcount was last cleared
CREATE TABLE IF NOT EXISTS lastcountpurge (
  id        INT PRIMARY KEY,
  lastpurge DATETIME NOT NULL
);
INSERT IGNORE INTO lastcountpurge (id, lastpurge) VALUES (1, NOW());

-- ---- Devices and terminals (ScanData)

CREATE TABLE IF NOT EXISTS device (
  id           INT PRIMARY KEY,
  geotype      INT NOT NULL DEFAULT 0,
  gridtype     INT NOT NULL DEFAULT 0,
  lat          DOUBLE,
  lng          DOUBLE,
  locationtime DATETIME NULL,
  grid         VARCHAR(64),
  updated      DATETIME NULL,
  variant      INT
);

CREATE TABLE IF NOT EXISTS terminal (
  id          INT PRIMARY KEY,
  comm        BOOLEAN NOT NULL DEFAULT FALSE,
  rssi        INT,
  voltage     DOUBLE,
  temperature DOUBLE,
  uptime      INT,
  appversion  VARCHAR(64),
  sysversion  VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS location (
  id         INT AUTO_INCREMENT PRIMARY KEY,
  deviceid   INT NOT NULL,
  sampletime BIGINT NOT NULL,
  lat        DOUBLE,
  lng        DOUBLE,
  rssi       INT NULL,
  KEY (deviceid, sampletime)
);

-- ---- Configurations and tags (ConfigTables, ConfigProperties, Config2Tables)

-- data: the properties as XML (ConfigTables); json: the configuration as JSON
CREATE TABLE IF NOT EXISTS config (
  id         INT AUTO_INCREMENT PRIMARY KEY,
  terminalid INT NOT NULL,
  crc        BIGINT NOT NULL,
  data       LONGBLOB NULL,
  json       LONGTEXT NULL,
  timestamp  TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY (terminalid, crc)
);

-- A tag of a device; digital.id and analog.id are the id of their tag
CREATE TABLE IF NOT EXISTS tag (
  id        INT AUTO_INCREMENT PRIMARY KEY,
  deviceid  INT NOT NULL,
  type      INT NOT NULL DEFAULT 0,
  name      VARCHAR(255),
  isdigital BOOLEAN NOT NULL DEFAULT FALSE,
  units     VARCHAR(64) NULL,
  digits    INT NOT NULL DEFAULT 0,
  state0    VARCHAR(64) NULL,
  state1    VARCHAR(64) NULL,
  sup       BOOLEAN NOT NULL DEFAULT FALSE,
  archived  BOOLEAN NOT NULL DEFAULT FALSE,
  val       DOUBLE NULL,
  alarm     BOOLEAN NOT NULL DEFAULT FALSE,
  critical  BOOLEAN NOT NULL DEFAULT FALSE,
  updated   DATETIME NULL,
  KEY (deviceid)
);

CREATE TABLE IF NOT EXISTS digital (
  id       INT PRIMARY KEY,
  configid INT NOT NULL,
  itag     INT NOT NULL DEFAULT 0,
  reg      INT NOT NULL DEFAULT 0,
  enable   BOOLEAN NOT NULL DEFAULT FALSE,
  aval     BOOLEAN NOT NULL DEFAULT FALSE,
  delay    INT NOT NULL DEFAULT 0,
  KEY (configid)
);

-- acctagid: the tag whose digital run time this analog accumulates (NULL: none)
CREATE TABLE IF NOT EXISTS analog (
  id       INT PRIMARY KEY,
  configid INT NOT NULL,
  itag     INT NOT NULL DEFAULT 0,
  reg      INT NOT NULL DEFAULT 0,
  scale    INT NOT NULL DEFAULT 0,
  deci     INT NOT NULL DEFAULT 0,
  loraw    DOUBLE NOT NULL DEFAULT 0,
  hiraw    DOUBLE NOT NULL DEFAULT 0,
  loeng    DOUBLE NOT NULL DEFAULT 0,
  hieng    DOUBLE NOT NULL DEFAULT 0,
  enable   BOOLEAN NOT NULL DEFAULT FALSE,
  lo       DOUBLE NOT NULL DEFAULT 0,
  hi       DOUBLE NOT NULL DEFAULT 0,
  delay    INT NOT NULL DEFAULT 0,
  acctagid INT NULL,
  KEY (configid)
);

CREATE TABLE IF NOT EXISTS port (
  id     INT AUTO_INCREMENT PRIMARY KEY,
  tagid  INT NOT NULL,
  portid INT NOT NULL,
  mode   INT NOT NULL DEFAULT 0,
  KEY (tagid)
);

-- ---- Callouts (CalloutParser)

-- crc: the configuration's crc (format 0) or config id (format 1)
CREATE TABLE IF NOT EXISTS callout (
  id         INT AUTO_INCREMENT PRIMARY KEY,
  terminalid INT NOT NULL,
  timestamp  DATETIME NOT NULL,
  cause      INT NOT NULL DEFAULT 0,
  itag       INT NOT NULL DEFAULT 0,
  ntags      INT NOT NULL DEFAULT 0,
  crc        BIGINT NOT NULL DEFAULT 0,
  enable     BOOLEAN NOT NULL DEFAULT TRUE,
  UNIQUE KEY (terminalid, timestamp, cause, itag)
);

CREATE TABLE IF NOT EXISTS digitaltag (
  id        INT AUTO_INCREMENT PRIMARY KEY,
  calloutid INT NOT NULL,
  reg       INT NOT NULL DEFAULT 0,
  val       BOOLEAN NOT NULL DEFAULT FALSE,
  itag      INT NOT NULL DEFAULT 0,
  alarm     BOOLEAN NOT NULL DEFAULT FALSE,
  KEY (calloutid)
);

CREATE TABLE IF NOT EXISTS analogtag (
  id        INT AUTO_INCREMENT PRIMARY KEY,
  calloutid INT NOT NULL,
  reg       INT NOT NULL DEFAULT 0,
  val       DOUBLE NULL,
  itag      INT NOT NULL DEFAULT 0,
  alarm     BOOLEAN NOT NULL DEFAULT FALSE,
  KEY (calloutid)
);

-- x: seconds since the epoch, y: the value
CREATE TABLE IF NOT EXISTS tagdata (
  id    INT AUTO_INCREMENT PRIMARY KEY,
  tagid INT NOT NULL,
  x     DOUBLE NOT NULL,
  y     DOUBLE NULL,
  alarm BOOLEAN NOT NULL DEFAULT FALSE,
  KEY (tagid, x)
);
