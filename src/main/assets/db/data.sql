-- A small data set for one van-sales route, as the full download would bring it: one salesman (login 101,
-- password 1234), route R001 with one beat for week 1 day 1, four customers, six products with prices and
-- units, open invoices, the van's stock (inventory key 1) and a load sheet for the next load.
-- Dates are taken when the database is built, so the route's day is the day of the build.
-- Licence and authorisation settings are not set here: they stay as the licence check leaves them.

INSERT INTO RtTenantDetails (TenantID, TenantCode, TenantDescription, PrincipleCode) VALUES (1, 'T01', 'Demo Distribution', 'P01');
INSERT INTO RtCurrencyMaster (CurrencyID, CurrencyCode) VALUES (1, 'USD');
INSERT INTO RtLocationDetails (LocationID, LocationCode, LocationName, TenantID, BaseCurrencyID, TradeIDNumber, SalesTaxNumber,
    ReferenceCode, Address, City, State, Country, Zip, Phone, Email, Website)
VALUES (1, 'L01', 'Central Depot', 1, 1, 'TR-1001', 'ST-2001', 'REF01', '1 Depot Road', 'Springfield', 'North', 'Demo', '10001',
    '555-0100', 'depot@example.com', 'example.com');
-- Location parameters that name this route's servers: the sync server stand-in sets them to its own
-- address when it builds the download (50 and 56: sync service URLs; 1010 and 1033: message broker hosts).
-- The message broker logins, as the broker channel takes them (host, port, exchange, exchange type, user,
-- password, virtual host): the publisher (MainMenu) 1010 host, 1011 port, 1008 exchange, 1013 user,
-- 1014 password, 1007 virtual host; the chat 1033 host, 1036 port, 1035 exchange, 1037 user, 1038 password,
-- 1034 virtual host. A local broker's default login.
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (50, '');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (56, '');
-- The customer category levels the customer lists read (51: first level, 52: second level). 17 is the currency
-- rounding mode: 0, the order summary's net amount is not rounded up to the next 50.
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (51, '1');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (52, '2');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (17, '0');
-- 1029: the location's tax rate (5%, the VAT of tax 1) that the order, invoice and return summaries print by their tax total.
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1029, '5');
-- 60: the prospect screen lists the prospects within 2 km of the day's beat customers
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (60, '2');
-- 646: the customer profile (V1) offers the order history
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (646, '1');
-- 528: the surveys are read from the xn survey tables by the customer's survey keys (with SurveyMode 1)
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (528, '1');
-- The invoice's product list starts with the customer's route-book items (120: 1).
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (120, '1');
-- The van keeps stock (210 = 1): the main menu's Inventory row is open from the start of the round, invoices and
-- returns move the van's stock, and Round and End Round wait for the load-out.
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (210, '1');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1007, '/');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1008, 'exchxnapp');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1010, '127.0.0.1');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1011, '5672');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1013, 'guest');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1014, 'guest');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1033, '127.0.0.1');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1034, '/');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1035, 'exchxnapp');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1036, '5672');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1037, 'guest');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1038, 'guest');
-- 545: chat on (the header's chat item and MainMenu's message consumer).
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (545, '1');
-- The chat's attachment storage: 1004 its bucket, 1006 the address its files are read back from (the sync
-- server stand-in keeps them under files/<bucket>/ and sets 1006 to its own address).
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1004, 'chat');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1006, 'http://127.0.0.1:8089/files/chat/');
-- The background sync that MainMenu starts, in minutes: 1016 the order-request (SOF) download's pause, 59 the
-- warehouse stock update's, 1017 the auto upload's lag (it waits half of it between passes). 1027, the automatic
-- load sheet's retry, stays unset: while it is set the inventory menu's load sheet gives way to the automatic one.
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1016, '5');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (59, '5');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (1017, '10');
-- The reprint offers Save As PDF (502: the extra-menu note, 570: 1).
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (502, 'LICENSE_EXTRA_MENU');
INSERT INTO RtLocationParameters (ParameterID, ParameterValue) VALUES (570, '1');
INSERT INTO RtDivisions (DivisionID, DivisionCode, DivisionDescription, DivisionRemarks) VALUES (1, 'D1', 'Beverages', '');

INSERT INTO RtSalesmanDetails (SalesmanID, SalesmanCode, SalesmanName, SalesmanNameA, Password, PasswordExpiryDate, HasPasswordModified, Phone)
VALUES (101, 'S101', 'Sam Seller', 'Sam Seller', '1234', '2099-12-31', 1, '555-0101');
INSERT INTO xdUserList (UserID, UserName, Description, UserType, Password, ExpireDate) VALUES (501, 'checker', 'Depot Checker', 1, '4321', '2099-12-31');
INSERT INTO xdUserList (UserID, UserName, Description, UserType, Password, ExpireDate) VALUES (502, 'super', 'Area Supervisor', 2, '8765', '2099-12-31');

INSERT INTO RtVehicleDetails (VehicleID, VehicleCode, VehicleTitle, OilChangeLimit, LastOilChangePrompt) VALUES (1, 'V01', 'Van 01', 5000, 0);
INSERT INTO RtVehicleDetails (VehicleID, VehicleCode, VehicleTitle, OilChangeLimit, LastOilChangePrompt) VALUES (2, 'V02', 'Van 02', 5000, 0);
INSERT INTO RtWarehouseDetails (WarehouseID, WarehouseCode, Description, IsActive) VALUES (1, 'WH1', 'Main Warehouse', 1);
INSERT INTO RtWarehouseDetails (WarehouseID, WarehouseCode, Description, IsActive) VALUES (2, 'WH2', 'North Warehouse', 1);

INSERT INTO RtRouteDetails (RouteNumber, RouteCode, RouteName, RouteNameA, WarehouseID, MaxLoadLimit, CreditLimit, ExposureLimit,
    CurrentHHTVersion, CurrentConfigVersion, AdminEmail, Description, SalesQuotaUsed, SalesQuotaLimit, DefaultCashCustomer)
VALUES (1, 'R001', 'Route One', 'Route One', 1, 5000, 20000, 25000, '3.1.B42', '1.0.0.9', 'admin@example.com', 'Van sales route', 0, 50000, 1004);
INSERT INTO RtRouteDetails (RouteNumber, RouteCode, RouteName, RouteNameA, WarehouseID, MaxLoadLimit, CreditLimit, ExposureLimit,
    CurrentHHTVersion, CurrentConfigVersion, AdminEmail, Description, SalesQuotaUsed, SalesQuotaLimit, DefaultCashCustomer)
VALUES (2, 'R002', 'Route Two', 'Route Two', 2, 5000, 20000, 25000, '1.0', '1', 'admin@example.com', 'Neighbouring route', 0, 50000, NULL);
INSERT INTO RtRouteControl (LocationID, RouteKey, RouteNumber, SalesmanID, VehicleID, RouteType, JourneyDate, NumberOfDays, FiscalDate,
    RouteWeekNumber, RouteDayNumber, DefaultDelDate, RouteKeyStatus, DownloadDateTime)
VALUES (1, 1, 1, 101, 1, 2, date('now', 'localtime'), 1, date('now', 'localtime'), 1, 1, date('now', '+1 day', 'localtime'), 1,
    datetime('now', 'localtime'));
-- Named settings (RtAppSettings, read by name through the setting getters). Route type 2 of RtRouteControl is a
-- cash van-sales route (van-sales menu, load-out and load-in, cash sales mode "C"). Screens: invoices on
-- InvoiceSalesV2 (InvoiceVersion 1, InvoiceSalesVersion 1), orders on OrderTakingV2 (OrderTakingVersion and
-- OrderScreenVersion 1), collections on CollectionsV2 (CollectionsVersion 0), BeatSelection/CustomerSelection
-- (BeatSelectionMode 0), DashBoard (DashboardVersion 0), SurveyMenu (SurveyVersion 0); orders are the device's
-- own (OrderMode 0). The start of the round asks for the odometer (OdometerFlag 1); the inventory menu offers
-- physical inventory, transfers, warehouse stock and the load sheet. Licence and authorisation flags are not set.
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DistributorCode', '07');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CurrencyCode', 'USD');
-- the route's decimal places for prices and amounts (AppStartup.getDecimalPlaces)
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CashLimit2', '2');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('SalesMode', 'C');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderMode', '0');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('InvoiceVersion', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('InvoiceSalesVersion', '1');
-- The visit menu's screen flow, one digit a menu (collections, survey/merchandise, stock take, order/invoice,
-- returns): every menu at step 1, so all are listed and open at once
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CreditRouteCode', '11111');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderTakingVersion', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderScreenVersion', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CollectionsVersion', '0');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('BeatSelectionMode', '0');
-- the customer profiles offer Previous visit (void an earlier visit's transaction): CustomerProfile and CustomerProfileV1
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PreviousVisitFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PreviousVisitMode', '1');
-- the customer profile offers Edit (CustomerEditFlag 1): the edited customer's change is queued for upload
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CustomerEditFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('DashboardVersion', '0');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('SurveyVersion', '0');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OdometerFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PiFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('TransferFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('WarehouseFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadSheetFlag', '1');
-- The load-out leaves the round at state 2 (LoadOutMode 1) until the supervisor's exit check (ExitCheckFlag 1)
-- shows the final load-out and puts the round on the road (state 3).
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('LoadOutMode', '1');
-- The load-out carries the van's stock left from the previous day (AutoCalculateLoadOut 1).
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('AutoCalculateLoadOut', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('ExitCheckFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('StockRequestFlag', '0');
-- A stock request prints one copy (MaxPrintCount).
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('MaxPrintCount', '1');
-- The order and invoice lists' Filter offers the product categories (level 1) and then the brands (level 2).
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PrimaryHierarchyLevel', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('SecondaryHierarchyLevel', '2');
-- The customer list may add customers off the plan (TransactionMode 1): up to two existing and two new customers a day.
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('TransactionMode', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('ExistingCustomerLimit', '2');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('NewCustomerLimit', '2');
-- The route's switches (RouteSettings.reset): order-request sync (OrderSyncFlag), midday upload, GPS tracking mode 1
-- (time-based), auto upload; the visit menu's survey/merchandise option opens the merchandising menu (MerchandiseMode 7:
-- stock check, assets, score card, contracts, check list, survey, feedback, tasks); an order with an untransmitted
-- earlier order opens it (PreviousOrderMode 1; 5 when unset: always a new order); the inventory menu lists Spoil.
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('OrderSyncFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('MiddayUploadFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('GpsTrackingMode', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('AutoUploadFlag', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('MerchandiseMode', '7');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PreviousOrderMode', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('VanSpoilFlag', '1');
-- A scanned (or tapped) asset opens its survey (AssetSurveyMode 1).
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('AssetSurveyMode', '1');
-- The visit's and the prospects' surveys are the route's xn survey tables (SurveyMode 1 and location parameter 528),
-- the visit's by the customer's survey keys.
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('SurveyMode', '1');
-- the list's Add offers a prospect too (AppConfig.cacheCount)
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('ProspectMode', '1');
-- the sync hub offers Stock Sync, the customers' stock counts from the server (AppConfig.updateCount)
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('StockSyncFlag', '1');
-- A reprint from the visit's Print option: one copy of an invoice or a collection receipt
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('InvoiceCopies', '1');
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('CollectionCopies', '1');
-- A quantity keyed on an invoice is checked against the van's stock (MaxQtyCheck 1)
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('MaxQtyCheck', '1');
-- The report's collection tab voids a collection not yet sent on a long press (PricingMode 1, ResetFlag 1)
INSERT INTO RtAppSettings (SettingName, SettingValue) VALUES ('PricingMode', '1');
INSERT INTO RtSessionControl (ProgramName, ProgramVersion, InitialDownload, ApplicationState) VALUES ('XnappSales', '1.0', 5, 0);
INSERT INTO RtMobileAppMaster (ForceApplicationUpdate, DownloadPath, AppVersion, VersionCode) VALUES (0, '', '3.1.B42', 42);

INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('InventoryPrefix', 'INV', 1);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('OrderPrefix', 'ORD', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('InvoicePrefix', 'SI', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('ARPrefix', 'AR', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('InternalARPrefix', 'IAR', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('CreditNotePrefix', 'CN', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('LoyaltyPrefix', 'LP', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('DeliveryNotePrefix', 'DN', 0);
INSERT INTO RtDocuments (DocumentName, DocumentPrefix, DocumentNumber) VALUES ('InventoryKey', '', 1);

-- Beat, customers and the route plan (week 1, day 1)
INSERT INTO RtBeatDetails (BeatID, BeatName) VALUES (1, 'Market Street Beat');
INSERT INTO RtStreetDetails (StreetCode, StreetDescription) VALUES ('ST01', 'Market Street');
INSERT INTO RtStreetDetails (StreetCode, StreetDescription) VALUES ('ST02', 'Harbour Road');
-- The customer hierarchy (outlet type, then sub type) that new customers are filed under.
INSERT INTO xdCustomerHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Code, Hierarchy_Level, Parent_Hierarchy_Code) VALUES ('N', 'North retail', 'North retail', 'N', 1, '');
INSERT INTO xdCustomerHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Code, Hierarchy_Level, Parent_Hierarchy_Code) VALUES ('N01', 'Market shops', 'Market shops', 'N01', 2, 'N');
INSERT INTO xdCustomerHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Code, Hierarchy_Level, Parent_Hierarchy_Code) VALUES ('N02', 'Harbour shops', 'Harbour shops', 'N02', 2, 'N');
INSERT INTO RtCustomerCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, ColorCode) VALUES (1, 'GRC', 'GRC', 'Grocery', NULL);
INSERT INTO RtCustomerCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, ColorCode) VALUES (1, 'KSK', 'KSK', 'Kiosk', NULL);
INSERT INTO RtCustomerCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, ColorCode) VALUES (3, 'A', 'A', 'Key account', '#2E7D32');
INSERT INTO RtCustomerCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, ColorCode) VALUES (5, 'GOLD', 'GOLD', 'Gold', '#F9A825');

-- GeoCodeX is a customer's longitude, GeoCodeY its latitude (the walk-in cash customer has none).
INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA, CustomerStatus, SalesMode, PaymentType, CustomerPriceLevel,
    CustomerPricingKey, CategoryCode1, CategoryCode3, CategoryCode5, HierarchyCode, Address1, Address2, City, State, Zip, Phone, Email,
    ContactPerson, GeoCodeX, GeoCodeY, TotalCreditLimit, TotalBalanceDue, IsTaxable, PointsAccumulated, BillToCustomer, EANNumber)
VALUES (1001, 'C1001', 'Corner Grocery', 'Corner Grocery', 1, 1, 1, 0, 0, 'GRC', 'A', 'GOLD', 'N01', '12 Market Street', '', 'Springfield',
    'North', '10002', '555-0201', 'corner@example.com', 'Ann Lee', -74.0060, 40.7130, 5000, 350, 1, 120, '', '9990000010011');
INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA, CustomerStatus, SalesMode, PaymentType, CustomerPriceLevel,
    CustomerPricingKey, CategoryCode1, HierarchyCode, Address1, Address2, City, State, Zip, Phone, Email, ContactPerson, GeoCodeX, GeoCodeY,
    TotalCreditLimit, TotalBalanceDue, IsTaxable, PointsAccumulated, BillToCustomer, EANNumber)
VALUES (1002, 'C1002', 'Harbour Kiosk', 'Harbour Kiosk', 1, 1, 1, 0, 0, 'KSK', 'N01', '3 Harbour Road', '', 'Springfield', 'North', '10003',
    '555-0202', 'kiosk@example.com', 'Ben Ortiz', -74.0080, 40.7150, 2000, 180, 1, 40, '', '9990000010028');
INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA, CustomerStatus, SalesMode, PaymentType, CustomerPriceLevel,
    CustomerPricingKey, CategoryCode1, HierarchyCode, Address1, Address2, City, State, Zip, Phone, Email, ContactPerson, GeoCodeX, GeoCodeY,
    TotalCreditLimit, TotalBalanceDue, IsTaxable, PointsAccumulated, BillToCustomer, EANNumber)
VALUES (1003, 'C1003', 'Sunrise Mini Market', 'Sunrise Mini Market', 1, 1, 1, 1, 1, 'GRC', 'N02', '45 Market Street', '', 'Springfield',
    'North', '10002', '555-0203', 'sunrise@example.com', 'Chen Wu', -74.0030, 40.7170, 8000, 0, 1, 0, '', '9990000010035');
INSERT INTO RtCustomer (CustomerID, CustomerCode, CustomerName, CustomerNameA, CustomerStatus, SalesMode, PaymentType, CustomerPriceLevel,
    CustomerPricingKey, CategoryCode1, HierarchyCode, Address1, Address2, City, State, Zip, Phone, Email, ContactPerson, GeoCodeX, GeoCodeY,
    TotalCreditLimit, TotalBalanceDue, IsTaxable, PointsAccumulated, BillToCustomer, EANNumber)
VALUES (1004, 'C1004', 'Cash Customer', 'Cash Customer', 1, 0, 0, 0, 0, 'KSK', 'N02', 'Walk-in', '', 'Springfield', 'North', '10002',
    '', '', '', 0, 0, 0, 0, 1, 0, '', '9990000010042');
-- The perfect-store status the customer list shows by each customer (1: perfect store).
INSERT INTO RtPerfectStoreStatus (CustomerID, DisplayIndicator, ThresholdCount) VALUES (1001, 1, 0);
INSERT INTO RtPerfectStoreStatus (CustomerID, DisplayIndicator, ThresholdCount) VALUES (1002, 0, 0);
INSERT INTO RtPerfectStoreStatus (CustomerID, DisplayIndicator, ThresholdCount) VALUES (1003, 0, 0);
INSERT INTO RtPerfectStoreStatus (CustomerID, DisplayIndicator, ThresholdCount) VALUES (1004, 0, 0);
INSERT INTO RtCustomerInfo (CustomerId, DateOfBirth, PointsAccumulated, ScratchCardApply, TINNumber) VALUES (1001, '1980-05-14', 120, 1, 'TIN-1001');
INSERT INTO RtCustomerInfo (CustomerId, DateOfBirth, PointsAccumulated, ScratchCardApply, TINNumber) VALUES (1002, '1975-11-02', 40, 0, 'TIN-1002');
INSERT INTO RptCustomerInformation (CustomerID, LastInvoiceDate, LastInvoiceAmount, LastReceiptDate, LastReceiptAmount, LastVisitDate, AverageSales,
    MTDSales, PerfectStatus, PointsAccumulated, PointsExpiryDate, SchemeCode)
VALUES (1001, date('now', '-7 days', 'localtime'), 350, date('now', '-14 days', 'localtime'), 200, date('now', '-7 days', 'localtime'), 300, 650,
    'Silver', 120, '2099-12-31', 'LS01');
INSERT INTO RptCustomerInformation (CustomerID, LastInvoiceDate, LastInvoiceAmount, LastReceiptDate, LastReceiptAmount, LastVisitDate, AverageSales,
    MTDSales, PerfectStatus, PointsAccumulated, PointsExpiryDate, SchemeCode)
VALUES (1002, date('now', '-21 days', 'localtime'), 180, NULL, 0, date('now', '-7 days', 'localtime'), 150, 180, '', 40, '2099-12-31', NULL);
INSERT INTO RtCreditDetail (CustomerID, DivisionID, CreditLimit, CustomerBalanceDue, TotalNumberofInvoices, TotalDaysOfInvoices, OrderAmount,
    Blocked, PDCTotal, IntradayCreditLimit, InvoiceCreditLimit, Pending30, Pending60, Pending90, Pending120, DivisionDescription, DivisionRemarks)
VALUES (1001, 1, 5000, 350, 3, 30, 0, 0, 0, 2000, 1500, 350, 0, 0, 0, 'Beverages', '');
INSERT INTO RtCreditDetail (CustomerID, DivisionID, CreditLimit, CustomerBalanceDue, TotalNumberofInvoices, TotalDaysOfInvoices, OrderAmount,
    Blocked, PDCTotal, IntradayCreditLimit, InvoiceCreditLimit, Pending30, Pending60, Pending90, Pending120, DivisionDescription, DivisionRemarks)
VALUES (1002, 1, 2000, 180, 2, 30, 0, 0, 0, 1000, 800, 180, 0, 0, 0, 'Beverages', '');
INSERT INTO RtCreditDetail (CustomerID, DivisionID, CreditLimit, CustomerBalanceDue, TotalNumberofInvoices, TotalDaysOfInvoices, OrderAmount,
    Blocked, PDCTotal, IntradayCreditLimit, InvoiceCreditLimit, Pending30, Pending60, Pending90, Pending120, DivisionDescription, DivisionRemarks)
VALUES (1003, 1, 8000, 0, 3, 30, 0, 0, 0, 3000, 2500, 0, 0, 0, 0, 'Beverages', '');

INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, SequenceNumber, BeatID, InRoutePlan, ServiceStatus, WorkingDay) VALUES (1, 1001, 1, 1, 1, 1, 1, 0, 1);
INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, SequenceNumber, BeatID, InRoutePlan, ServiceStatus, WorkingDay) VALUES (1, 1002, 1, 1, 2, 1, 1, 0, 1);
INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, SequenceNumber, BeatID, InRoutePlan, ServiceStatus, WorkingDay) VALUES (1, 1003, 1, 1, 3, 1, 1, 0, 1);
INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, SequenceNumber, BeatID, InRoutePlan, ServiceStatus, WorkingDay) VALUES (1, 1004, 1, 1, 4, 1, 1, 0, 1);
INSERT INTO RtRouteSequence (RouteKey, CustomerID, SequenceWeek, SequenceDay, SequenceNumber, BeatID, InRoutePlan, ServiceStatus, WorkingDay) VALUES (1, 1003, 1, 2, 1, 1, 1, 0, 1);
INSERT INTO RtBeatTarget (BeatID, WeekNumber, DayNumber, TargetName, TargetNameA, TargetGroup, TargetValue, Threshold1, Threshold2, TargetAchieved,
    DailyAchievement, DisplayIndicator, SequenceNumber) VALUES (1, 1, 1, 'Sales', 'Sales', 1, 1500, 80, 100, 0, 0, 1, 1);
INSERT INTO RtBeatTarget (BeatID, WeekNumber, DayNumber, TargetName, TargetNameA, TargetGroup, TargetValue, Threshold1, Threshold2, TargetAchieved,
    DailyAchievement, DisplayIndicator, SequenceNumber) VALUES (1, 1, 1, 'ECO', 'ECO', 1, 4, 75, 100, 0, 0, 1, 2);

-- Products, units, tax and prices
INSERT INTO RtUOM (UnitsOfMeasure, UnitsOfMeasureA, MobileVisible) VALUES ('CS', 'CS', 1);
INSERT INTO RtUOM (UnitsOfMeasure, UnitsOfMeasureA, MobileVisible) VALUES ('EA', 'EA', 1);
INSERT INTO RtTAXMaster (TaxID, TaxCode, TaxDescription, TaxPercentage, TaxType, FixedAmount, IncludePreviousTax, ApplyTaxOn) VALUES (1, 'VAT5', 'VAT 5%', 5, 1, 0, 0, 1);
-- Product categories (type 1) and brands (type 2) by number, as the app reads the codes (RtProduct.CategoryCode1/2 as
-- integers); a brand's number starts with its category's
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (1, '1', 1, 'Soft drinks', 'B', 2);
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (1, '2', 2, 'Water', 'B', 2);
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (1, '3', 3, 'Snacks', 'F', 2);
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (2, '11', 11, 'Kola King', 'B', 2);
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (2, '12', 12, 'Zesty', 'B', 2);
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (2, '21', 21, 'Aqua Pura', 'B', 2);
INSERT INTO RtProductCategory (CategoryType, CategoryCode, CategoryNumber, CategoryDescription, Parent_Hierarchy, Hierarchy_Level) VALUES (2, '31', 31, 'Crunchos', 'F', 2);
-- The product hierarchy keyed the same way: codes of one digit a level (category, then brand), the categories at level
-- 1; a product's HierarchyCode is its brand's code
INSERT INTO RtHierarchyStructure (Hierarchy_Name, No_Of_Levels, Level1_Size, Level2_Size) VALUES ('PRODUCT', 2, 1, 1);
INSERT INTO xdProductHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Level) VALUES ('1', 'Soft drinks', 'Soft drinks', 1);
INSERT INTO xdProductHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Level) VALUES ('2', 'Water', 'Water', 1);
INSERT INTO xdProductHierarchy (Parent_Hierarchy, Hierarchy_Name, Hierarchy_NameA, Hierarchy_Level) VALUES ('3', 'Snacks', 'Snacks', 1);

INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (2001, 'P2001', 'Cola 330ml x24', 'Cola 330ml x24', 'Cola 24', 'CS', '5000000020011', 1, 1, 1, 24, 1, '1', '11', 1, 12.00, 11.50, 6.00,
    0, 9.00, 14.40, 1, 8.5, 0.012, 0, 1, 10, 11.50, 11.00, 0);
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (2002, 'P2002', 'Lemon Soda 330ml x24', 'Lemon Soda 330ml x24', 'Lemon 24', 'CS', '5000000020028', 1, 1, 1, 24, 1, '1', '12', 2, 11.00,
    10.50, 5.50, 0, 8.00, 13.20, 1, 8.5, 0.012, 0, 1, 10, 10.50, 10.00, 0);
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (2003, 'P2003', 'Still Water 500ml x12', 'Still Water 500ml x12', 'Water 12', 'CS', '5000000020035', 1, 1, 1, 12, 1, '2', '21', 3, 4.80,
    4.60, 2.40, 0, 3.20, 6.00, 1, 6.2, 0.008, 0, 1, 10, 4.60, 4.40, 0);
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (2004, 'P2004', 'Sparkling Water 1l x6', 'Sparkling Water 1l x6', 'Spark 6', 'CS', '5000000020042', 1, 1, 1, 6, 1, '2', '21', 4, 5.40,
    5.20, 2.70, 0, 3.90, 6.60, 1, 6.4, 0.007, 0, 1, 10, 5.20, 5.00, 0);
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (2005, 'P2005', 'Potato Chips 50g x30', 'Potato Chips 50g x30', 'Chips 30', 'CS', '5000000020059', 1, 1, 1, 30, 1, '3', '31', 5, 15.00,
    14.50, 7.50, 0, 11.00, 18.00, 1, 1.8, 0.020, 0, 1, 10, 14.50, 14.00, 1);
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (2006, 'P2006', 'Salted Peanuts 40g x24', 'Salted Peanuts 40g x24', 'Peanuts 24', 'EA', '5000000020066', 1, 1, 1, 1, 1, '3', '31', 6,
    0.40, 0.38, 0.20, 0, 0.29, 0.50, 1, 0.05, 0.000625, 0, 1, 10, 0.38, 0.375, 0);
-- P2006 is sold in cases of 24 and in pieces: its base unit (IsBUOM 1, the quantities and prices above) is the piece,
-- and its selling units (IsBUOM 0, ratio Numerator/Denominator in pieces) are the case and the piece
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (20061, 'P2006', 'Salted Peanuts 40g x24', 'Salted Peanuts 40g x24', 'Peanuts 24', 'CS', '5000000020066', 1, 0, 1, 24, 1, '3', '31', 6,
    9.60, 9.20, 4.80, 0, 7.00, 12.00, 1, 1.2, 0.015, 0, 1, 10, 9.20, 9.00, 0);
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
VALUES (20062, 'P2006', 'Salted Peanuts 40g x24', 'Salted Peanuts 40g x24', 'Peanuts 24', 'EA', '5000000020066', 1, 0, 1, 1, 1, '3', '31', 6,
    0.40, 0.38, 0.20, 0, 0.29, 0.50, 1, 0.05, 0.000625, 0, 1, 10, 0.38, 0.375, 0);
-- P2001 to P2005 are sold in their one unit, the case, which is their base unit and their selling unit (IsBUOM 0, one case a case)
INSERT INTO RtProduct (ItemNumber, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, IsBUOM,
    IsActive, Numerator, Denominator, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged)
SELECT ItemNumber * 10 + 1, ItemCode, ItemDescription, ItemDescriptionA, ShortDescription, UnitsOfMeasure, EANNumber, ItemTypeCode, 0,
    IsActive, 1, 1, CategoryCode1, HierarchyCode, SequenceNumber, DefaultDebitPrice, DefaultCreditPrice, DefaultDamagePrice,
    DefaultDepositPrice, UnitCost, MRP, TaxID, Weight, Volume, UseAlternativeUOM, UseFixedConversion, ChangeLimit, PriceLevel1, PriceLevel2, IsBatchManaged
FROM RtProduct WHERE ItemNumber < 2006;
UPDATE RtProduct SET MobileStatus = 1, StockTake = 1;
-- each product's brand (category type 2), on every unit row of the product
UPDATE RtProduct SET CategoryCode2 = CASE ItemCode WHEN 'P2001' THEN '11' WHEN 'P2002' THEN '12' WHEN 'P2003' THEN '21' WHEN 'P2004' THEN '21' ELSE '31' END;
INSERT INTO RtPricingControl (PricingKey, PricingCode, StartDate, EndDate) VALUES (1, 'KEYACC', '2000-01-01', '2099-12-31');
INSERT INTO RtPricingDetail (PricingKey, ItemNumber, DebitPrice, CreditPrice, DamagePrice, DepositPrice, DefaultDebitPrice, DefaultCreditPrice, PriceLevel1, PriceLevel2)
VALUES (1, 2001, 11.40, 11.00, 6.00, 0, 11.40, 11.00, 11.20, 11.00);
INSERT INTO RtPricingDetail (PricingKey, ItemNumber, DebitPrice, CreditPrice, DamagePrice, DepositPrice, DefaultDebitPrice, DefaultCreditPrice, PriceLevel1, PriceLevel2)
VALUES (1, 2003, 4.50, 4.30, 2.40, 0, 4.50, 4.30, 4.40, 4.30);
-- The route's quota goals of P2001 and P2003 (today, this month, achieved this month before today)
INSERT INTO RtQuotaItemGoal (ItemNumber, QuotaGoalToday, QuotaGoalMonthly, QuotaAchievedMonthly) VALUES (2001, 10, 200, 150), (2003, 20, 400, 300);

-- Van stock: inventory key 1, what is left on the van after the previous day (PrevStockQty). During a round
-- EndStockQty keeps that opening stock and each movement its own column (the van's stock adds them up); the
-- load-in works out the end stock.
INSERT INTO RtInventoryTransactionControl (LocationID, RouteKey, DetailKey, TransactionType, DocumentPrefix, DocumentNumber, TransactionDateTime,
    TransferLocation, LocationType, TransmitIndicator, VoidIndicator, InventoryKey, GeoCodeX, GeoCodeY, UserID, InvoiceNo)
VALUES (1, 1, 1, 1, 'INV', 1, datetime('now', 'localtime'), 1, 1, 1, 0, 1, 0, 0, 501, NULL);
INSERT INTO RtInventoryTransactionDetail (RouteKey, DetailKey, TransactionTypeCode, ItemNumber, ActualQuantity, Weight) VALUES (1, 1, 1, 2001, 40, 340);
INSERT INTO RtInventoryTransactionDetail (RouteKey, DetailKey, TransactionTypeCode, ItemNumber, ActualQuantity, Weight) VALUES (1, 1, 1, 2002, 30, 255);
INSERT INTO RtInventoryTransactionDetail (RouteKey, DetailKey, TransactionTypeCode, ItemNumber, ActualQuantity, Weight) VALUES (1, 1, 1, 2003, 50, 310);
INSERT INTO RtInventoryTransactionDetail (RouteKey, DetailKey, TransactionTypeCode, ItemNumber, ActualQuantity, Weight) VALUES (1, 1, 1, 2005, 20, 36);
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeINV, PrevStockQty, LoadQty, LoadWeight, LoadAddQty, LoadCutQty, TransferIn,
    TransferOut, SaleQty, ReturnQty, DamagedAddQty, DamagedCutQty, UnLoadQty, DamagedUnloadQty, VanSpoilsQty, VanSpoilReturnsQty, EndStockQty,
    EndDamageQty, EndVanSpoilsQty, LOPICount, LIPICount) VALUES (1, 1, 2001, 'P2001', 40, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 40, 1, 0, 40, 0);
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeINV, PrevStockQty, LoadQty, LoadWeight, LoadAddQty, LoadCutQty, TransferIn,
    TransferOut, SaleQty, ReturnQty, DamagedAddQty, DamagedCutQty, UnLoadQty, DamagedUnloadQty, VanSpoilsQty, VanSpoilReturnsQty, EndStockQty,
    EndDamageQty, EndVanSpoilsQty, LOPICount, LIPICount) VALUES (1, 1, 2002, 'P2002', 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0, 0, 30, 0);
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeINV, PrevStockQty, LoadQty, LoadWeight, LoadAddQty, LoadCutQty, TransferIn,
    TransferOut, SaleQty, ReturnQty, DamagedAddQty, DamagedCutQty, UnLoadQty, DamagedUnloadQty, VanSpoilsQty, VanSpoilReturnsQty, EndStockQty,
    EndDamageQty, EndVanSpoilsQty, LOPICount, LIPICount) VALUES (1, 1, 2003, 'P2003', 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 0, 2, 50, 0);
INSERT INTO RtRouteInventory (RouteKey, InventoryKey, ItemNumber, ItemCodeINV, PrevStockQty, LoadQty, LoadWeight, LoadAddQty, LoadCutQty, TransferIn,
    TransferOut, SaleQty, ReturnQty, DamagedAddQty, DamagedCutQty, UnLoadQty, DamagedUnloadQty, VanSpoilsQty, VanSpoilReturnsQty, EndStockQty,
    EndDamageQty, EndVanSpoilsQty, LOPICount, LIPICount, BatchNumber) VALUES (1, 1, 2005, 'P2005', 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 20, 0, 'B2005-01');
-- Stock of the route's warehouse (RtRouteDetails.WarehouseID of route 1)
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2001, NULL, 400);
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2002, NULL, 250);
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2003, NULL, 600);
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2004, NULL, 120);
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2005, 'B2005-01', 90);
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2005, 'B2005-02', 60);
INSERT INTO RtWarehouseInventory (WarehouseID, ItemNumber, BatchNumber, Quantity) VALUES (1, 2006, NULL, 75);
-- The load sheet for the next load-out; each line's weight (AlternativeQty) as the server sends it: quantity x the product's weight
INSERT INTO RtLoadControl (RouteKey, LoadRouteWeek, LoadRouteDay, ItemNumber, LoadQuantity, AlternativeQty, AdjustedQty, ReasonCode, BatchNumber, Status) VALUES (1, 1, 2, 2001, 20, 170, 0, NULL, NULL, 0);
INSERT INTO RtLoadControl (RouteKey, LoadRouteWeek, LoadRouteDay, ItemNumber, LoadQuantity, AlternativeQty, AdjustedQty, ReasonCode, BatchNumber, Status) VALUES (1, 1, 2, 2004, 15, 96, 0, NULL, NULL, 0);
INSERT INTO RtLoadControl (RouteKey, LoadRouteWeek, LoadRouteDay, ItemNumber, LoadQuantity, AlternativeQty, AdjustedQty, ReasonCode, BatchNumber, Status) VALUES (1, 1, 2, 2006, 10, 0.5, 0, NULL, NULL, 0);

-- The load plan for the next day (week 1, day 2)
INSERT INTO RtLoadItems (ItemNumber, LoadRouteWeek, LoadRouteDay, LoadQuantity) VALUES (2001, 1, 2, 20);
INSERT INTO RtLoadItems (ItemNumber, LoadRouteWeek, LoadRouteDay, LoadQuantity) VALUES (2004, 1, 2, 15);
INSERT INTO RtLoadItems (ItemNumber, LoadRouteWeek, LoadRouteDay, LoadQuantity) VALUES (2006, 1, 2, 10);

-- Open invoices
INSERT INTO RtPendingInvoice (SAPNo, InvoicePrefix, InvoiceNumber, TotalInvoiceAmount, CustomerID, DivisionID, BalanceAmount, PaidAmount, InvoiceDate,
    DueDate, LoyaltyPoints, DocumentType, RouteNumber, LocationID, SalesmanID, IsNew)
VALUES ('90001', 'SI', 9001, 250.00, 1001, 1, 250.00, 0, date('now', '-20 days', 'localtime'), date('now', '+10 days', 'localtime'), 0, 2, 1, 1, 101, 0);
INSERT INTO RtPendingInvoice (SAPNo, InvoicePrefix, InvoiceNumber, TotalInvoiceAmount, CustomerID, DivisionID, BalanceAmount, PaidAmount, InvoiceDate,
    DueDate, LoyaltyPoints, DocumentType, RouteNumber, LocationID, SalesmanID, IsNew)
VALUES ('90002', 'SI', 9002, 150.00, 1001, 1, 100.00, 50.00, date('now', '-40 days', 'localtime'), date('now', '-10 days', 'localtime'), 0, 2, 1, 1, 101, 0);
INSERT INTO RtPendingInvoice (SAPNo, InvoicePrefix, InvoiceNumber, TotalInvoiceAmount, CustomerID, DivisionID, BalanceAmount, PaidAmount, InvoiceDate,
    DueDate, LoyaltyPoints, DocumentType, RouteNumber, LocationID, SalesmanID, IsNew)
VALUES ('90003', 'SI', 9003, 180.00, 1002, 1, 180.00, 0, date('now', '-15 days', 'localtime'), date('now', '+15 days', 'localtime'), 0, 2, 1, 1, 101, 0);
-- A credit note (DocumentType 5) the customer can take against its invoices
INSERT INTO RtPendingInvoice (SAPNo, InvoicePrefix, InvoiceNumber, TotalInvoiceAmount, CustomerID, DivisionID, BalanceAmount, PaidAmount, InvoiceDate,
    DueDate, LoyaltyPoints, DocumentType, RouteNumber, LocationID, SalesmanID, IsNew)
VALUES ('95001', 'CN', 9501, -30.00, 1002, 1, -30.00, 0, date('now', '-5 days', 'localtime'), date('now', '+25 days', 'localtime'), 0, 5, 1, 1, 101, 0);

-- Reasons and other pick lists (ListTypeCode: 2 no sale, 3 returns, 5 van spoils, 44 feedback types)
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (6, 61, 'NS1', 'Shop closed');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (6, 62, 'NS2', 'Enough stock');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (3, 31, 'RT1', 'Expired');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (3, 32, 'RT2', 'Damaged in transit');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (5, 51, 'VS1', 'Broken on van');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (5, 52, 'VS2', 'Leaking');
-- Return reasons as the return reason dialog reads them: list 8 good returns, list 51 damaged returns
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (8, 81, 'GR1', 'Past sell-by date');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (8, 82, 'GR2', 'Slow moving');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (51, 511, 'DR1', 'Crushed pack');
-- area types of a prospect (list 50)
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (50, 501, 'AT1', 'Urban');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (50, 502, 'AT2', 'Rural');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (44, 141, 'FB1', 'Product quality');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (44, 142, 'FB2', 'Delivery');
-- Asset failure reasons (ListTypeCode 46, asset tracking's reason code).
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (46, 461, 'AF1', 'Not cooling');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (46, 462, 'AF2', 'Door broken');
INSERT INTO RtMessage (MessageID, MessageKey, MessageText) VALUES (1, 1, 'Ask about the new lemon soda.');
INSERT INTO RtMessage (MessageID, MessageKey, MessageText) VALUES (2, 2, 'Collect the overdue invoice.');

-- Merchandising, assets and check lists for the first customers
INSERT INTO RtMerchLocations (MerchLocationID, MerchLocationName, CustomerID, Notes, Width, Height, Depth, TotalShelf, PlanogramName, LocationType, StoreLocation)
VALUES (1, 'Main shelf', 1001, '', 120, 180, 40, 5, 'Beverage bay', 1, 'Aisle 1');
INSERT INTO RtMerchLocations (MerchLocationID, MerchLocationName, CustomerID, Notes, Width, Height, Depth, TotalShelf, PlanogramName, LocationType, StoreLocation)
VALUES (2, 'Cooler', 1001, '', 60, 190, 60, 4, 'Cooler', 2, 'Entrance');
INSERT INTO RtMerchLocations (MerchLocationID, MerchLocationName, CustomerID, Notes, Width, Height, Depth, TotalShelf, PlanogramName, LocationType, StoreLocation)
VALUES (3, 'Counter', 1002, '', 80, 100, 40, 2, 'Counter', 1, 'Counter');
-- the cooler's planogram: its top shelf with the cola and the lemon soda
INSERT INTO RtShelf (ShelfID, Dimensions, MerchLocationID) VALUES (31, '60x40x60', 2);
INSERT INTO RtShelfDetails (FacingQty, SideQty, Quantity, ShelfID, ItemNumber, SequenceNumber) VALUES (4, 1, 12, 31, 2001, 1);
INSERT INTO RtShelfDetails (FacingQty, SideQty, Quantity, ShelfID, ItemNumber, SequenceNumber) VALUES (2, 1, 6, 31, 2002, 2);
INSERT INTO RtAssetDetails (AssetID, AssetCode, AssetDescription, SerialNo, EANNo, CustomerID, AssetType, Capacity) VALUES (1, 'COOL-01', 'Single door cooler', 'SN-C1', '8800000000011', 1001, 1, '300l');
INSERT INTO RtAssetDetails (AssetID, AssetCode, AssetDescription, SerialNo, EANNo, CustomerID, AssetType, Capacity) VALUES (2, 'RACK-01', 'Snack rack', 'SN-R1', '8800000000028', 1001, 2, '');
INSERT INTO RtCheckList (CheckListID, Description, CheckListTypeID, SequenceNumber) VALUES (1, 'Price tags visible', 1, 1);
INSERT INTO RtCheckList (CheckListID, Description, CheckListTypeID, SequenceNumber) VALUES (2, 'Cooler clean and switched on', 1, 2);

-- Route book: the products each customer buys (order taking lists them), with norms flags
INSERT INTO RtCurrentRouteBookInf (CustomerID, ItemNumber, OrderPoint, RBCategoryID, PricingKey, StartDate, EndDate, BuildToQtyDay1, InvCheckFlag)
    SELECT C.CustomerID, P.ItemNumber, 2, 1, C.CustomerPricingKey, '2000-01-01', '2099-12-31', 5, 0 FROM RtCustomer AS C, RtProduct AS P WHERE C.CustomerID IN (1001, 1002, 1003) AND P.IsBUOM = 1;
INSERT INTO RtRouteBook (CustomerID, ItemNumber, NormBinaryValues, BuildToQty, SuggestedOrder, InvCheckFlag)
    SELECT C.CustomerID, P.ItemNumber, '1', 5, 2, 1 FROM RtCustomer AS C, RtProduct AS P WHERE C.CustomerID IN (1001, 1002, 1003) AND P.IsBUOM = 1;
INSERT INTO RtNormDefinition (NormID, Code, Description, DescriptionA, ColorCode, BinaryPosition, ComplianceDisplay, MinLines) VALUES (1, 'CORE', 'Core range', 'Core range', '#1565C0', 0, 1, 2);

-- Product media the media sync brings down from the sync server (which sets the address to its own): a promotion
-- image (file PromoCola_1.png) for the North customers.
INSERT INTO RTMediaMaster (MediaName, VersionNo, MediaID, StartDate, EndDate, DownloadPath) VALUES ('PromoCola', 1, 1, '2000-01-01', '2099-12-31', 'http://127.0.0.1:8089/files/media/PromoCola.png');
INSERT INTO RtMediaMapping (CustomerHierarchy, MediaID) VALUES ('N', 1);

-- Sales history of the last visits
INSERT INTO HstCstTrnHeader (RouteKey, VisitKey, TransactionKey, CustomerID, TransactionType, DocumentNumber, TransactionDateTime, BalanceDueAmount, TotalDebitSales,
    TotalCreditSales, TotalTaxes, NetOffAmount, VoidIndicator) VALUES (0, 1, 1, 1001, 1, 8801, datetime('now', '-7 days', 'localtime'), 350, 350, 0, 16.67, 0, 0);
INSERT INTO HstCstTrnHeader (RouteKey, VisitKey, TransactionKey, CustomerID, TransactionType, DocumentNumber, TransactionDateTime, BalanceDueAmount, TotalDebitSales,
    TotalCreditSales, TotalTaxes, NetOffAmount, VoidIndicator) VALUES (0, 2, 2, 1001, 1, 8802, datetime('now', '-14 days', 'localtime'), 300, 300, 0, 14.29, 0, 0);
INSERT INTO HstCstTrnHeader (RouteKey, VisitKey, TransactionKey, CustomerID, TransactionType, DocumentNumber, TransactionDateTime, BalanceDueAmount, TotalDebitSales,
    TotalCreditSales, TotalTaxes, NetOffAmount, VoidIndicator) VALUES (0, 3, 3, 1002, 1, 8803, datetime('now', '-7 days', 'localtime'), 180, 180, 0, 8.57, 0, 0);
INSERT INTO RtCustomerSalesHistory (CustomerID, ItemNumber, SalesDate, SalesQty) VALUES (1001, 2001, date('now', '-7 days', 'localtime'), 10);
INSERT INTO RtCustomerSalesHistory (CustomerID, ItemNumber, SalesDate, SalesQty) VALUES (1001, 2003, date('now', '-7 days', 'localtime'), 20);
INSERT INTO RtCustomerSalesHistory (CustomerID, ItemNumber, SalesDate, SalesQty) VALUES (1001, 2001, date('now', '-14 days', 'localtime'), 8);
INSERT INTO RtCustomerSalesHistory (CustomerID, ItemNumber, SalesDate, SalesQty) VALUES (1002, 2005, date('now', '-7 days', 'localtime'), 6);
-- The route's cap quota on P2001 (cap 50 cases, 20 used), which the order screen shows by the line
INSERT INTO RtRouteProductCapQuota (RouteProductCapQuotaID, CapQuota, QuotaUsed) VALUES (1, 50, 20);
INSERT INTO RtProductGroupCap (RouteProductCapQuotaID, ItemNumber) VALUES (1, 2001);
-- Customer 1001's cases of Kola King (hierarchy 11) in each of the last eight weeks, latest first (sales details)
INSERT INTO RptCustomerPurchases (CustomerID, ProductHierarchyCode, TrendIndicator, SalesQuantity1, SalesQuantity2, SalesQuantity3, SalesQuantity4,
    SalesQuantity5, SalesQuantity6, SalesQuantity7, SalesQuantity8) VALUES (1001, '11', 1, 10, 8, 0, 12, 6, 9, 0, 7);

-- Promotions: 1 EUR off a case of cola for every customer, one free water case for five cases of water, a scratch
-- card (type 9) for two cases of peanuts, played by the customers that take scratch cards (RtCustomerInfo.ScratchCardApply)
INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity, UseInOr, UnitsOfMeasure) VALUES (101, 2001, 1, 0, 'CS');
INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity, UseInOr, UnitsOfMeasure) VALUES (102, 2003, 5, 0, 'CS');
INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity, UseInOr, UnitsOfMeasure) VALUES (103, 2003, 1, 0, 'CS');
INSERT INTO RtProductGroup (GroupNumber, ItemNumber, Quantity, UseInOr, UnitsOfMeasure) VALUES (104, 2006, 2, 0, 'CS');
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode, RangeBasis, QualificationGroup, AssignmentGroup,
    AmountBasis, PromotionIndicator, ExclusionOption, AllowPromotionQuota, ConditionType, ProRata, MinimumSKU, DisplayType, AllowLocationQuota, AllowCapQuota,
    HasQualifyProducts, StartDate, EndDate) VALUES (1, 'COLA1', 'Cola: 1.00 off a case', 1, 1, 101, 101, 0, 1, 0, 0, 'DS', 0, 0, 1, 0, 0, 1, '2000-01-01', '2099-12-31');
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode, RangeBasis, QualificationGroup, AssignmentGroup,
    AmountBasis, PromotionIndicator, ExclusionOption, AllowPromotionQuota, ConditionType, ProRata, MinimumSKU, DisplayType, AllowLocationQuota, AllowCapQuota,
    HasQualifyProducts, StartDate, EndDate) VALUES (2, 'WATER5', 'Water: 5 + 1 free', 4, 1, 102, 103, 0, 1, 0, 0, 'FG', 0, 0, 1, 0, 0, 1, '2000-01-01', '2099-12-31');
INSERT INTO RtPromotionControl (PromotionPlanNumber, PromotionCode, PromotionDescription, PromotionTypeCode, RangeBasis, QualificationGroup, AssignmentGroup,
    AmountBasis, PromotionIndicator, ExclusionOption, AllowPromotionQuota, ConditionType, ProRata, MinimumSKU, DisplayType, AllowLocationQuota, AllowCapQuota,
    HasQualifyProducts, StartDate, EndDate) VALUES (3, 'NUTS2', 'Peanuts: a scratch card for 2 cases', 9, 1, 104, 104, 0, 1, 0, 0, 'SC', 0, 0, 1, 0, 0, 1, '2000-01-01', '2099-12-31');
INSERT INTO RtPromotionAssignment (PromotionPlanNumber, GroupNumber, RangeLow, RangeHigh, RepeatingRange, PromotionAmount, AssignmentType) VALUES (1, 101, 1, 9999, 0, 1.00, 1);
INSERT INTO RtPromotionAssignment (PromotionPlanNumber, GroupNumber, RangeLow, RangeHigh, RepeatingRange, PromotionAmount, AssignmentType) VALUES (2, 103, 5, 9999, 1, 1, 2);
INSERT INTO RtPromotionAssignment (PromotionPlanNumber, GroupNumber, RangeLow, RangeHigh, RepeatingRange, PromotionAmount, AssignmentType) VALUES (3, 104, 2, 9999, 0, 1, 1);
INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerKey, StartDate, EndDate, SequenceNumber, ActiveIndicator) VALUES (1, 1, '2000-01-01', '2099-12-31', 1, 1);
INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerKey, StartDate, EndDate, SequenceNumber, ActiveIndicator) VALUES (2, 1, '2000-01-01', '2099-12-31', 2, 1);
INSERT INTO RtCustomerPromotion (PromotionPlanNumber, CustomerKey, StartDate, EndDate, SequenceNumber, ActiveIndicator) VALUES (3, 1, '2000-01-01', '2099-12-31', 3, 1);
INSERT INTO RtCustomerPromotionMapping (PromotionPlanNumber, CustomerID, ExclusionCustomerCodes, StartDate, EndDate, SequenceNumber, ActiveIndicator, GroupSequenceNo) VALUES (1, NULL, '', '2000-01-01', '2099-12-31', 1, 1, 0);
INSERT INTO RtCustomerPromotionMapping (PromotionPlanNumber, CustomerID, ExclusionCustomerCodes, StartDate, EndDate, SequenceNumber, ActiveIndicator, GroupSequenceNo) VALUES (2, NULL, '', '2000-01-01', '2099-12-31', 2, 1, 0);
INSERT INTO RtCustomerPromotionMapping (PromotionPlanNumber, CustomerID, ExclusionCustomerCodes, StartDate, EndDate, SequenceNumber, ActiveIndicator, GroupSequenceNo) VALUES (3, NULL, '', '2000-01-01', '2099-12-31', 3, 1, 0);
-- The route's scratch cards not yet played (CardStatus 1); a played card gets status 2 with its visit and transaction.
-- The order summary shows the value of a type-5 card.
INSERT INTO RtScratchCard (ScratchCardID, ScratchCardNo, CardType, CardValue, ItemNumber, CardStatus, RouteKey, VisitKey, TransactionKey, CustomerID) VALUES (1, 'SC-0001', 5, 2.00, 0, 1, 1, 0, 0, 0);
INSERT INTO RtScratchCard (ScratchCardID, ScratchCardNo, CardType, CardValue, ItemNumber, CardStatus, RouteKey, VisitKey, TransactionKey, CustomerID) VALUES (2, 'SC-0002', 5, 5.00, 0, 1, 1, 0, 0, 0);
UPDATE RtCustomer SET SalesPromotionKey = 1, SurveyKey = 1 WHERE CustomerID IN (1001, 1002, 1003);

-- Surveys and tasks
INSERT INTO xnSurveyControl (SurveyID, SurveyTitle, SurveyType, StartDate, EndDate, Noofpages, Mandatory) VALUES (1, 'Shelf availability', 1, '2000-01-01', '2099-12-31', 1, 0);
INSERT INTO xnSurveyControl (SurveyID, SurveyTitle, SurveyType, StartDate, EndDate, Noofpages, Mandatory) VALUES (2, 'Competitor activity', 1, '2000-01-01', '2099-12-31', 1, 0);
-- a new outlet's prospect survey (type 5) and competitor survey (type 2), taken when a prospect is added
INSERT INTO xnSurveyControl (SurveyID, SurveyTitle, SurveyType, StartDate, EndDate, Noofpages, Mandatory) VALUES (3, 'New outlet', 5, '2000-01-01', '2099-12-31', 1, 0);
INSERT INTO xnSurveyControl (SurveyID, SurveyTitle, SurveyType, StartDate, EndDate, Noofpages, Mandatory) VALUES (4, 'Competitors at the outlet', 2, '2000-01-01', '2099-12-31', 1, 0);
INSERT INTO xnSURVEYPLAN (SurveyKey, SurveyID) VALUES (1, 1);
INSERT INTO xnSURVEYPLAN (SurveyKey, SurveyID) VALUES (1, 2);
INSERT INTO xnCustomerSurveyMapping (SurveyKey, CustomerID) VALUES (1, NULL);
INSERT INTO XnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, MinVal, MaxVal, QuestionSequence, PageNo, ParentQuestionID, AnswerMandatory, EnableRemarks)
    VALUES (1, 1, 'Is the cola on the shelf?', 1, 1, 0, 0, 1, 1, 0, 1, 0);
INSERT INTO XnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, MinVal, MaxVal, QuestionSequence, PageNo, ParentQuestionID, AnswerMandatory, EnableRemarks)
    VALUES (1, 2, 'How many facings?', 3, 3, 0, 50, 2, 1, 0, 1, 1);
INSERT INTO XnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, MinVal, MaxVal, QuestionSequence, PageNo, ParentQuestionID, AnswerMandatory, EnableRemarks)
    VALUES (2, 3, 'Competitor promotion seen?', 1, 1, 0, 0, 1, 1, 0, 0, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (1, 1, 1, 'Yes', 1, 1, 1, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (1, 1, 2, 'No', 1, 2, 0, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (2, 3, 3, 'Yes', 1, 1, 0, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (2, 3, 4, 'No', 1, 2, 0, 1);
INSERT INTO XnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, MinVal, MaxVal, QuestionSequence, PageNo, ParentQuestionID, AnswerMandatory, EnableRemarks)
    VALUES (3, 4, 'Does the outlet sell cold drinks?', 1, 1, 0, 0, 1, 1, 0, 1, 0);
INSERT INTO XnSurveyDefinition (SurveyID, QuestionID, QuestionTitle, QuestionType, DisplayType, MinVal, MaxVal, QuestionSequence, PageNo, ParentQuestionID, AnswerMandatory, EnableRemarks)
    VALUES (4, 5, 'Does a competitor supply it?', 1, 1, 0, 0, 1, 1, 0, 1, 0);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (3, 4, 5, 'Yes', 1, 1, 1, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (3, 4, 6, 'No', 1, 2, 0, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (4, 5, 7, 'Yes', 1, 1, 0, 1);
INSERT INTO XnSurveyAnswerDetail (SurveyID, QuestionID, AnswerID, AnswerTitle, AnswerType, AnswerSequence, AnswerScore, AnswerWeightage) VALUES (4, 5, 8, 'No', 1, 2, 0, 1);
INSERT INTO XnTaskDefinition (TaskID, Description, DescriptionA, Important) VALUES (1, 'Place the new cola poster', 'Place the new cola poster', 1);
INSERT INTO XnTaskDefinition (TaskID, Description, DescriptionA, Important) VALUES (2, 'Photograph the cooler', 'Photograph the cooler', 0);
INSERT INTO xnTaskPlanDetail (TaskKey, TaskID) VALUES (1, 1);
INSERT INTO xnTaskPlanDetail (TaskKey, TaskID) VALUES (1, 2);
INSERT INTO xnCustomerTaskMapping (TaskKey, CustomerID) VALUES (1, NULL);
INSERT INTO xnTaskInstruction (TaskID, SequenceNo, Description, DescriptionA) VALUES (1, 1, 'Use the poster from the van kit', 'Use the poster from the van kit');
INSERT INTO xnTaskInstruction (TaskID, SequenceNo, Description, DescriptionA) VALUES (2, 1, 'Open the cooler door first', 'Open the cooler door first');
-- The outcomes a task is closed with (the task screen's reason list, ListTypeCode 59).
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (59, 591, 'TR1', 'Done as asked');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (59, 592, 'TR2', 'Shop refused');
INSERT INTO XnSubtaskDefinition (TaskID, SubTaskID, SequenceNo, Description, DescriptionA, Important) VALUES (2, 1, 1, 'Front view', 'Front view', 1);
INSERT INTO XnSubtaskDefinition (TaskID, SubTaskID, SequenceNo, Description, DescriptionA, Important) VALUES (2, 2, 2, 'Inside view', 'Inside view', 0);

-- Upload definitions (DataUploadBuilder): per web method, the tables sent (INSERT: the query's rows go out
-- under UploadTableName; a non-empty UploadParameters appends the route key to the query) and the statements
-- run around the upload (UPDATE before the auto upload, DELETE once the server took the data, ROLLBACK when
-- an auto upload fails). TransmitIndicator: 0 to send, 2 being sent by the auto upload, 1 sent.
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCstTrnHeader', 'INSERT', 'SELECT * FROM RtCstTrnHeader WHERE TransmitIndicator = 0', '', 1);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCstTrnDetail', 'INSERT', 'SELECT A.* FROM RtCstTrnDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 2);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtPromoDetail', 'INSERT', 'SELECT A.* FROM RtPromoDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 3);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtTrnTaxDetail', 'INSERT', 'SELECT A.* FROM RtTrnTaxDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 4);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtReturnExchange', 'INSERT', 'SELECT A.* FROM RtReturnExchange AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 5);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCCD', 'INSERT', 'SELECT A.* FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 6);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtARDetail', 'INSERT', 'SELECT A.* FROM RtARDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 7);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtOrderComments', 'INSERT', 'SELECT A.* FROM RtOrderComments AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 8);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtScratchCard', 'INSERT', 'SELECT A.* FROM RtScratchCard AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 0', '', 9);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtInventoryTransactionControl', 'INSERT', 'SELECT * FROM RtInventoryTransactionControl WHERE TransmitIndicator = 0', '', 10);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtInventoryTransactionDetail', 'INSERT', 'SELECT A.* FROM RtInventoryTransactionDetail AS A INNER JOIN RtInventoryTransactionControl AS H ON H.RouteKey = A.RouteKey AND H.DetailKey = A.DetailKey WHERE H.TransmitIndicator = 0', '', 11);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtInventoryBatchDetails', 'INSERT', 'SELECT A.* FROM RtInventoryBatchDetails AS A INNER JOIN RtInventoryTransactionControl AS H ON H.RouteKey = A.RouteKey AND H.DetailKey = A.DetailKey WHERE H.TransmitIndicator = 0', '', 12);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCustomerInventory', 'INSERT', 'SELECT * FROM RtCustomerInventory WHERE TransmitIndicator = 0', '', 13);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtAssetFault', 'INSERT', 'SELECT * FROM RtAssetFault WHERE TransmitIndicator = 0', '', 14);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCstOpControl_Log', 'INSERT', 'SELECT * FROM RtCstOpControl_Log', '', 15);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCstTrnHeader', 'DELETE', 'UPDATE RtCstTrnHeader SET RequestStatus = 2 WHERE TransactionType = 9 AND RequestStatus = 1 AND VoidIndicator = 0', '', 16);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCstTrnHeader', 'DELETE', 'UPDATE RtCstTrnHeader SET TransmitIndicator = 1 WHERE TransmitIndicator = 0', '', 17);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtInventoryTransactionControl', 'DELETE', 'UPDATE RtInventoryTransactionControl SET TransmitIndicator = 1 WHERE TransmitIndicator = 0', '', 18);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCustomerInventory', 'DELETE', 'UPDATE RtCustomerInventory SET TransmitIndicator = 1 WHERE TransmitIndicator = 0', '', 19);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtAssetFault', 'DELETE', 'UPDATE RtAssetFault SET TransmitIndicator = 1 WHERE TransmitIndicator = 0', '', 20);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayUpload', 'RtCstOpControl_Log', 'DELETE', 'DELETE FROM RtCstOpControl_Log', '', 21);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnHeader', 'UPDATE', 'UPDATE RtCstTrnHeader SET TransmitIndicator = 2 WHERE TransmitIndicator = 0 AND TransactionDateTime <= DATETIME(''NOW'', ''LOCALTIME'', ''-@LagTime minutes'')', '', 1);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnHeader', 'UPDATE', 'UPDATE RtCstTrnHeader SET RequestStatus = 2 WHERE TransactionType = 9 AND RequestStatus = 1 AND VoidIndicator = 0 AND TransmitIndicator = 2', '', 2);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtInventoryTransactionControl', 'UPDATE', 'UPDATE RtInventoryTransactionControl SET TransmitIndicator = 2 WHERE TransmitIndicator = 0 AND TransactionDateTime <= DATETIME(''NOW'', ''LOCALTIME'', ''-@LagTime minutes'')', '', 3);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCustomerInventory', 'UPDATE', 'UPDATE RtCustomerInventory SET TransmitIndicator = 2 WHERE TransmitIndicator = 0', '', 4);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtAssetFault', 'UPDATE', 'UPDATE RtAssetFault SET TransmitIndicator = 2 WHERE TransmitIndicator = 0', '', 5);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnHeader', 'INSERT', 'SELECT * FROM RtCstTrnHeader WHERE TransmitIndicator = 2', '', 6);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnDetail', 'INSERT', 'SELECT A.* FROM RtCstTrnDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 7);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtPromoDetail', 'INSERT', 'SELECT A.* FROM RtPromoDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 8);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtTrnTaxDetail', 'INSERT', 'SELECT A.* FROM RtTrnTaxDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 9);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtReturnExchange', 'INSERT', 'SELECT A.* FROM RtReturnExchange AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 10);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCCD', 'INSERT', 'SELECT A.* FROM RtCCD AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 11);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtARDetail', 'INSERT', 'SELECT A.* FROM RtARDetail AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 12);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtOrderComments', 'INSERT', 'SELECT A.* FROM RtOrderComments AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 13);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtScratchCard', 'INSERT', 'SELECT A.* FROM RtScratchCard AS A INNER JOIN RtCstTrnHeader AS H ON H.RouteKey = A.RouteKey AND H.VisitKey = A.VisitKey AND H.TransactionKey = A.TransactionKey WHERE H.TransmitIndicator = 2', '', 14);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtInventoryTransactionControl', 'INSERT', 'SELECT * FROM RtInventoryTransactionControl WHERE TransmitIndicator = 2', '', 15);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtInventoryTransactionDetail', 'INSERT', 'SELECT A.* FROM RtInventoryTransactionDetail AS A INNER JOIN RtInventoryTransactionControl AS H ON H.RouteKey = A.RouteKey AND H.DetailKey = A.DetailKey WHERE H.TransmitIndicator = 2', '', 16);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtInventoryBatchDetails', 'INSERT', 'SELECT A.* FROM RtInventoryBatchDetails AS A INNER JOIN RtInventoryTransactionControl AS H ON H.RouteKey = A.RouteKey AND H.DetailKey = A.DetailKey WHERE H.TransmitIndicator = 2', '', 17);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCustomerInventory', 'INSERT', 'SELECT * FROM RtCustomerInventory WHERE TransmitIndicator = 2', '', 18);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtAssetFault', 'INSERT', 'SELECT * FROM RtAssetFault WHERE TransmitIndicator = 2', '', 19);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnHeader', 'DELETE', 'UPDATE RtCstTrnHeader SET TransmitIndicator = 1 WHERE TransmitIndicator = 2', '', 20);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtInventoryTransactionControl', 'DELETE', 'UPDATE RtInventoryTransactionControl SET TransmitIndicator = 1 WHERE TransmitIndicator = 2', '', 21);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCustomerInventory', 'DELETE', 'UPDATE RtCustomerInventory SET TransmitIndicator = 1 WHERE TransmitIndicator = 2', '', 22);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtAssetFault', 'DELETE', 'UPDATE RtAssetFault SET TransmitIndicator = 1 WHERE TransmitIndicator = 2', '', 23);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnHeader', 'ROLLBACK', 'UPDATE RtCstTrnHeader SET RequestStatus = 1 WHERE TransactionType = 9 AND RequestStatus = 2 AND TransmitIndicator = 2', '', 24);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCstTrnHeader', 'ROLLBACK', 'UPDATE RtCstTrnHeader SET TransmitIndicator = 0 WHERE TransmitIndicator = 2', '', 25);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtInventoryTransactionControl', 'ROLLBACK', 'UPDATE RtInventoryTransactionControl SET TransmitIndicator = 0 WHERE TransmitIndicator = 2', '', 26);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtCustomerInventory', 'ROLLBACK', 'UPDATE RtCustomerInventory SET TransmitIndicator = 0 WHERE TransmitIndicator = 2', '', 27);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappMiddayAutoUpload', 'RtAssetFault', 'ROLLBACK', 'UPDATE RtAssetFault SET TransmitIndicator = 0 WHERE TransmitIndicator = 2', '', 28);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstTrnHeader', 'INSERT', 'SELECT * FROM RtCstTrnHeader WHERE RouteKey =', 'RouteKey', 1);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstTrnDetail', 'INSERT', 'SELECT * FROM RtCstTrnDetail WHERE RouteKey =', 'RouteKey', 2);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtPromoDetail', 'INSERT', 'SELECT * FROM RtPromoDetail WHERE RouteKey =', 'RouteKey', 3);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtTrnTaxDetail', 'INSERT', 'SELECT * FROM RtTrnTaxDetail WHERE RouteKey =', 'RouteKey', 4);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtReturnExchange', 'INSERT', 'SELECT * FROM RtReturnExchange WHERE RouteKey =', 'RouteKey', 5);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCCD', 'INSERT', 'SELECT * FROM RtCCD WHERE RouteKey =', 'RouteKey', 6);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtARDetail', 'INSERT', 'SELECT * FROM RtARDetail WHERE RouteKey =', 'RouteKey', 7);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtOrderComments', 'INSERT', 'SELECT * FROM RtOrderComments WHERE RouteKey =', 'RouteKey', 8);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtScratchCard', 'INSERT', 'SELECT * FROM RtScratchCard WHERE RouteKey =', 'RouteKey', 9);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstOpControl', 'INSERT', 'SELECT * FROM RtCstOpControl WHERE RouteKey =', 'RouteKey', 10);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstGeoCode', 'INSERT', 'SELECT * FROM RtCstGeoCode WHERE RouteKey =', 'RouteKey', 11);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtNonServiced', 'INSERT', 'SELECT * FROM RtNonServiced WHERE RouteKey =', 'RouteKey', 12);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtOrderDeliveryStatus', 'INSERT', 'SELECT * FROM RtOrderDeliveryStatus WHERE RouteKey =', 'RouteKey', 13);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstAddChgDetail', 'INSERT', 'SELECT * FROM RtCstAddChgDetail WHERE RouteKey =', 'RouteKey', 14);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtProspectDetails', 'INSERT', 'SELECT * FROM RtProspectDetails WHERE RouteKey =', 'RouteKey', 15);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCustomerInventory', 'INSERT', 'SELECT * FROM RtCustomerInventory WHERE RouteKey =', 'RouteKey', 16);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtStockCheck', 'INSERT', 'SELECT * FROM RtStockCheck WHERE RouteKey =', 'RouteKey', 17);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtStockExpiryDetails', 'INSERT', 'SELECT * FROM RtStockExpiryDetails WHERE RouteKey =', 'RouteKey', 18);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstStockCheckImage', 'INSERT', 'SELECT * FROM RtCstStockCheckImage WHERE RouteKey =', 'RouteKey', 19);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtPickList', 'INSERT', 'SELECT * FROM RtPickList WHERE RouteKey =', 'RouteKey', 20);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstFeedback', 'INSERT', 'SELECT * FROM RtCstFeedback WHERE RouteKey =', 'RouteKey', 21);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtSurveyResponse', 'INSERT', 'SELECT * FROM RtSurveyResponse WHERE RouteKey =', 'RouteKey', 22);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'xdSurveyResponse', 'INSERT', 'SELECT * FROM xdSurveyResponse WHERE RouteKey =', 'RouteKey', 23);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtTaskResponse', 'INSERT', 'SELECT * FROM RtTaskResponse WHERE RouteKey =', 'RouteKey', 24);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCheckListResponse', 'INSERT', 'SELECT * FROM RtCheckListResponse WHERE RouteKey =', 'RouteKey', 25);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtFieldReminder', 'INSERT', 'SELECT * FROM RtFieldReminder WHERE RouteKey =', 'RouteKey', 26);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtAssetResponse', 'INSERT', 'SELECT * FROM RtAssetResponse WHERE RouteKey =', 'RouteKey', 27);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtAssetVerification', 'INSERT', 'SELECT * FROM RtAssetVerification WHERE RouteKey =', 'RouteKey', 28);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtInventoryTransactionControl', 'INSERT', 'SELECT * FROM RtInventoryTransactionControl WHERE RouteKey =', 'RouteKey', 29);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtInventoryTransactionDetail', 'INSERT', 'SELECT * FROM RtInventoryTransactionDetail WHERE RouteKey =', 'RouteKey', 30);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtInventoryBatchDetails', 'INSERT', 'SELECT * FROM RtInventoryBatchDetails WHERE RouteKey =', 'RouteKey', 31);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtRouteInventory', 'INSERT', 'SELECT * FROM RtRouteInventory WHERE RouteKey =', 'RouteKey', 32);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtLoadControl', 'INSERT', 'SELECT * FROM RtLoadControl WHERE RouteKey =', 'RouteKey', 33);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtStartDay', 'INSERT', 'SELECT * FROM RtStartDay WHERE RouteKey =', 'RouteKey', 34);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtEndDaySettlement', 'INSERT', 'SELECT * FROM RtEndDaySettlement WHERE RouteKey =', 'RouteKey', 35);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCallSummary', 'INSERT', 'SELECT * FROM RtCallSummary WHERE RouteKey =', 'RouteKey', 36);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtPrintLog', 'INSERT', 'SELECT * FROM RtPrintLog WHERE RouteKey =', 'RouteKey', 37);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtAssetFault', 'INSERT', 'SELECT * FROM RtAssetFault WHERE RouteNumber IN (SELECT RouteNumber FROM RtRouteControl)', '', 38);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCustomerPromotionQuotaV1', 'INSERT', 'SELECT * FROM RtCustomerPromotionQuota', '', 39);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtRoutePromotionQuotaV1', 'INSERT', 'SELECT * FROM RtRoutePromotionQuota', '', 40);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstTrnHeader', 'DELETE', 'UPDATE RtCstTrnHeader SET RequestStatus = 2 WHERE TransactionType = 9 AND RequestStatus = 1 AND VoidIndicator = 0', '', 41);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstTrnHeader', 'DELETE', 'UPDATE RtCstTrnHeader SET TransmitIndicator = 1 WHERE TransmitIndicator <> 1', '', 42);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtInventoryTransactionControl', 'DELETE', 'UPDATE RtInventoryTransactionControl SET TransmitIndicator = 1 WHERE TransmitIndicator <> 1', '', 43);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCustomerInventory', 'DELETE', 'UPDATE RtCustomerInventory SET TransmitIndicator = 1 WHERE TransmitIndicator <> 1', '', 44);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtAssetFault', 'DELETE', 'UPDATE RtAssetFault SET TransmitIndicator = 1 WHERE TransmitIndicator <> 1', '', 45);
INSERT INTO RtUploadTables (WebmethodName, UploadTableName, UploadTableType, UploadQuery, UploadParameters, Priority) VALUES ('XnappFullUpload', 'RtCstOpControl_Log', 'DELETE', 'DELETE FROM RtCstOpControl_Log', '', 46);

-- Pre-sold orders due for delivery (Status 0: not delivered), one with a recorded customer reason.
-- Reason lists: 52 salesman reasons, 53 customer reasons. RtOrderDeliveryStatus.ReasonType is the number
-- the undelivered-order screen stores (1 salesman, 2 customer); its queries turn it into the label.
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (52, 521, 'SR1', 'Van out of stock');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (52, 522, 'SR2', 'Route not completed');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (53, 531, 'CR1', 'Shop closed');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (53, 532, 'CR2', 'No cash to pay');
-- End-of-day settlement reasons: list 24 where the day's cash went, list 20 the day's expenses
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (24, 241, 'CS1', 'Deposited at bank');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (24, 242, 'CS2', 'Handed to cashier');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (20, 201, 'EX1', 'Fuel');
INSERT INTO RtListSelection (ListTypeCode, ListIDCode, Code, Description) VALUES (20, 202, 'EX2', 'Parking');
INSERT INTO RtCstOrderControl (OrderPrefix, OrderNumber, CustomerID, OrderDate, OrderDeliveryDate, Status, PromoRecalculate, PaymentType, DivisionID)
VALUES ('PO', 7001, 1001, date('now', '-1 day', 'localtime'), date('now', 'localtime'), 0, 0, 1, 1);
INSERT INTO RtCstOrderControl (OrderPrefix, OrderNumber, CustomerID, OrderDate, OrderDeliveryDate, Status, PromoRecalculate, PaymentType, DivisionID)
VALUES ('PO', 7002, 1003, date('now', '-2 days', 'localtime'), date('now', '-1 day', 'localtime'), 0, 0, 1, 1);
INSERT INTO RtCstOrderDetail (OrderPrefix, OrderNumber, ItemTrxnCode, ItemNumber, ItemPrice, ItemDeposit, OrderQuantity, DeliveredQuantity, ItemPromoAmount,
    ItemExciseTax, IsFreeGood, AlternativeQty) VALUES ('PO', 7001, 1, 2001, 12.00, 0, 5, 0, 0, 0, 0, 0);
INSERT INTO RtCstOrderDetail (OrderPrefix, OrderNumber, ItemTrxnCode, ItemNumber, ItemPrice, ItemDeposit, OrderQuantity, DeliveredQuantity, ItemPromoAmount,
    ItemExciseTax, IsFreeGood, AlternativeQty) VALUES ('PO', 7001, 1, 2003, 4.80, 0, 10, 0, 0, 0, 0, 0);
INSERT INTO RtCstOrderDetail (OrderPrefix, OrderNumber, ItemTrxnCode, ItemNumber, ItemPrice, ItemDeposit, OrderQuantity, DeliveredQuantity, ItemPromoAmount,
    ItemExciseTax, IsFreeGood, AlternativeQty) VALUES ('PO', 7002, 1, 2002, 11.00, 0, 4, 0, 0, 0, 0, 0);
INSERT INTO RtOrderDeliveryStatus (LocationID, RouteKey, CustomerID, OrderPrefix, OrderNumber, InvoicePrefix, InvoiceNumber, DeliveryStatus, ReasonType, ReasonCode)
VALUES (1, 1, 1003, 'PO', 7002, NULL, 0, 0, 2, 531);
