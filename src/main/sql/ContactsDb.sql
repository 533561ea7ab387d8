-- The local contact database shipped in assets/ContactsDb (built by scripts/android-build.sh).
-- Sample rows in and around Quezon City (NCR). Distances are from the point 14.6500, 121.0500:
-- 0.01 degree of latitude is about 1.1 km.
PRAGMA user_version = 1;

CREATE TABLE Industry (
    type INTEGER PRIMARY KEY,
    name TEXT,
    isGenericService INTEGER,
    imageURL TEXT,
    imageBlob BLOB,
    isEmergencyService INTEGER
);

INSERT INTO Industry VALUES
    (1, 'Police', 0, '', readfile('../res/drawable/ic_police.png'), 1),
    (2, 'Medical', 0, '', readfile('../res/drawable/ic_medical.png'), 1),
    (3, 'Fire', 0, '', readfile('../res/drawable/ic_fire.png'), 1),
    (4, 'Roadside', 0, '', readfile('../res/drawable/ic_motor.png'), 1),
    (5, 'Disaster', 0, '', readfile('../res/drawable/ic_disaster.png'), 1),
    (6, 'Red Cross', 0, '', readfile('../res/drawable/ic_redcross.png'), 1),
    (7, 'Mobile Network', 1, '', readfile('../res/drawable/ic_mobile.png'), 0),
    (8, 'Appliance Service', 1, '', readfile('../res/drawable/ic_appliance.png'), 0),
    (9, 'Foreign Affairs', 0, '', readfile('images/dfa.png'), 1),
    (10, 'Utilities', 0, '', readfile('images/utilities.png'), 0),
    (11, 'Barangay', 0, '', readfile('images/barangay.png'), 0);

CREATE TABLE Contacts (
    ID INTEGER PRIMARY KEY,
    city TEXT,
    type INTEGER,
    name TEXT,
    region TEXT,
    address TEXT,
    number TEXT,
    latitude REAL,
    longitude REAL,
    numbers TEXT,
    isValid INTEGER,
    isDeleted INTEGER
);

INSERT INTO Contacts VALUES
    -- Police: 2.2, 6.7, 12.2 km, one 20 km away in another region, one deleted.
    (1, 'Quezon', 1, 'Police Station 1 Diliman', 'NCR', '15 Quezon Avenue, Diliman', '(02) 8111 0001', 14.6700, 121.0500, '0281110001/0281110002', 1, 0),
    (2, 'Quezon', 1, 'Police Station 2 Novaliches', 'NCR', '8 Quirino Highway, Novaliches', '(02) 8111 0003', 14.7100, 121.0500, '0281110003', 1, 0),
    (3, 'Quezon', 1, 'Police Station 3 Fairview', 'NCR', '2 Regalado Avenue, Fairview', '(02) 8111 0004', 14.7600, 121.0500, '0281110004', 1, 0),
    (4, 'Antipolo', 1, 'Antipolo Police Station', 'Region IV-A', '1 Sumulong Highway, Antipolo', '(02) 8111 0005', 14.8300, 121.0500, '0281110005', 1, 0),
    (5, 'Quezon', 1, 'Closed Police Outpost', 'NCR', '1 Closed Street', '(02) 8111 0009', 14.6600, 121.0500, '0281110009', 1, 1),
    -- Medical: 3.0 and 13.0 km.
    (6, 'Quezon', 2, 'O''Neil Medical Clinic', 'NCR', '20 Kamias Road', '(02) 8222 0001', 14.6770, 121.0500, '0282220001/09170000001', 1, 0),
    (7, 'Quezon', 2, 'North General Hospital', 'NCR', '1 Mindanao Avenue', '(02) 8222 0002', 14.7670, 121.0500, '0282220002', 1, 0),
    -- Fire: 7.0 and 25 km, so the offline radius widens to 10 km.
    (8, 'Quezon', 3, 'Fire Station Kamuning', 'NCR', '5 Kamuning Road', '(02) 8333 0001', 14.7130, 121.0500, '0283330001', 1, 0),
    (9, 'Quezon', 3, 'Fire Station La Mesa', 'NCR', '1 La Mesa Dam Road', '(02) 8333 0002', 14.8750, 121.0500, '0283330002', 1, 0),
    -- Roadside: 12.2 km only, so the offline radius widens to 15 km.
    (10, 'Quezon', 4, 'Roadside Assistance North', 'NCR', '9 Commonwealth Avenue', '(02) 8444 0001', 14.7600, 121.0500, '0284440001', 1, 0),
    -- Disaster and Red Cross are kept at any distance.
    (11, 'Quezon', 5, 'City Disaster Office', 'NCR', '1 Elliptical Road', '(02) 8555 0001', 14.9200, 121.0500, '0285550001', 1, 0),
    (12, 'Quezon', 6, 'Red Cross Quezon Chapter', 'NCR', '3 Scout Limbaga', '143', 14.8100, 121.0500, '143/0286660001', 1, 0),
    -- Generic services have no position.
    (13, 'Quezon', 7, 'Mobile Network Hotline', 'NCR', 'Nationwide', '*888', 0, 0, '*888', 1, 0),
    (14, 'Quezon', 8, 'Appliance Service Center', 'NCR', 'Nationwide', '(02) 8888 0001', 0, 0, '0288880001', 1, 0),
    (15, 'Quezon', 9, 'Foreign Affairs Consular Office', 'NCR', '7 Timog Avenue', '(02) 8999 0001', 14.6860, 121.0500, '0289990001', 1, 0),
    (16, 'Quezon', 10, 'Water Service Hotline', 'NCR', '4 Katipunan Avenue', '1627', 14.6680, 121.0500, '1627', 1, 0);

CREATE TABLE LGU_Contacts (
    city TEXT,
    province TEXT,
    region TEXT,
    deleted INTEGER,
    active INTEGER,
    brgy TEXT,
    contact_number TEXT
);

INSERT INTO LGU_Contacts VALUES
    ('Quezon', 'Metro Manila', 'NCR', 0, 1, 'Bagbag', '(02) 8921 0001'),
    ('Quezon', 'Metro Manila', 'NCR', 0, 1, 'Batasan', '(02) 8931 0002'),
    ('Quezon', 'Metro Manila', 'NCR', 0, 1, 'Commonwealth', '(02) 8951 0003'),
    ('Quezon', 'Metro Manila', 'NCR', 0, 1, 'Payatas', '(02) 8931 0004');
