-- Schema of the route database (the device database that the full download brings as a zip).
-- Every table and column that the code's SQL names (inline SQL, ContentValues, cursor reads) and the
-- stored queries in queries.sql use; plain SQLite types. Tables that the code creates itself
-- (RTOUTGOINGMSG, RtHoldedOrder, the chat tables) are left to the code.

CREATE TABLE HstCstTrnDetail (
    ItemNumber INTEGER, ItemQuantity REAL, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER
);

CREATE TABLE HstCstTrnHeader (
    DocumentNumber INTEGER, TransactionDateTime TEXT, BalanceDueAmount REAL, TotalTaxes REAL,
    NetOffAmount REAL, CustomerID INTEGER, TotalCreditSales REAL, TotalDebitSales REAL,
    TransactionType INTEGER, VoidIndicator INTEGER, RouteKey INTEGER, VisitKey INTEGER,
    TransactionKey INTEGER
);

CREATE TABLE HstCustomerInventory (
    CustomerID INTEGER, ItemNumber INTEGER, ShelfStockCase REAL, QtyLoc3Case REAL, QtyLoc2Case REAL,
    QtyLoc1Case REAL, TotalQuantity REAL
);

CREATE TABLE RptCustomerInformation (
    LastInvoiceAmount REAL, LastReceiptAmount REAL, LastReceiptDate TEXT, LastVisitDate TEXT, MTDSales REAL,
    PerfectStatus INTEGER, PointsAccumulated REAL, PointsExpiryDate TEXT, SchemeCode TEXT,
    CustomerID INTEGER, LastInvoiceDate TEXT, AverageSales REAL, PercentGrowth REAL
);

CREATE TABLE RptCustomerPurchases (
    TrendIndicator INTEGER, CustomerID INTEGER, ProductHierarchyCode TEXT, SalesQuantity1 REAL,
    SalesQuantity2 REAL, SalesQuantity3 REAL, SalesQuantity4 REAL, SalesQuantity5 REAL, SalesQuantity6 REAL,
    SalesQuantity7 REAL, SalesQuantity8 REAL
);

CREATE TABLE RptCustomerPurchasesSKU (
    AverageSales REAL, LastSalesQuantity REAL, UnservicedQty REAL, CustomerID INTEGER, ItemNumber INTEGER,
    SalesQuantity1 REAL, SalesQuantity2 REAL, SalesQuantity3 REAL, SalesQuantity4 REAL, SalesQuantity5 REAL,
    SalesQuantity6 REAL, SalesQuantity7 REAL, SalesQuantity8 REAL
);

CREATE TABLE RtAppSettings (
    SettingName TEXT, SettingValue TEXT
);

CREATE TABLE RtARDetail (
    InvoicePrefix TEXT, InvoiceNumber INTEGER, TransactionKey INTEGER, RouteKey INTEGER, VisitKey INTEGER,
    AmountPaid INTEGER, InvoiceDate TEXT, Comment TEXT, DivisionID INTEGER
);

CREATE TABLE RtAssetDetails (
    AssetCode TEXT, SerialNo TEXT, EANNo TEXT, Branding TEXT, Capacity TEXT, MaintenanceExpiryDate TEXT,
    AdditionalInfo TEXT, CustomerID INTEGER, AssetID INTEGER, AssetDescription TEXT, AssetImage TEXT,
    PurchaseDate TEXT, PurchaseValue REAL, IsModified INTEGER, Width REAL, Height REAL, Depth REAL,
    ModelID INTEGER, MakeID INTEGER, AssetType INTEGER
);

CREATE TABLE RtAssetFault (
    AssetID INTEGER, CustomerID INTEGER, FaultPrefix TEXT, FaultDescription TEXT, FaultLevel INTEGER,
    FaultPriority INTEGER, Status INTEGER, RouteNumber INTEGER, FaultDate TEXT, ActionRemarks TEXT,
    TransmitIndicator INTEGER, FaultID INTEGER PRIMARY KEY
);

CREATE TABLE RtAssetResponse (
    AssetID INTEGER, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, Response1 TEXT, Response2 TEXT,
    Response3 TEXT, Response4 TEXT, Response5 TEXT, ResponseDateTime TEXT
);

CREATE TABLE RtAssetVerification (
    ScanDate TEXT, RouteRemark TEXT, IsVerified INTEGER, AssetPhotoPath TEXT, ProcessIdentifier TEXT,
    AssetID INTEGER, RouteKey INTEGER, VisitKey INTEGER, Barcode TEXT, CustomerID INTEGER
);

CREATE TABLE RtAuthorizedItemDetail (
    ItemNumber INTEGER, AuthorizedItemListKey INTEGER
);

CREATE TABLE RtBeatDetails (
    BeatName TEXT, BeatID INTEGER
);

CREATE TABLE RtBeatTarget (
    BeatID INTEGER, WeekNumber INTEGER, DayNumber INTEGER, TargetName TEXT, TargetNameA TEXT,
    TargetGroup INTEGER, TargetValue REAL, Threshold1 REAL, TargetAchieved REAL, DailyAchievement REAL,
    Threshold2 REAL, DisplayIndicator INTEGER, SequenceNumber INTEGER
);

CREATE TABLE RtBusinessTypeParameters (
    ParameterID INTEGER, ParameterValue TEXT, BusinessType INTEGER
);

CREATE TABLE RtCallSummary (
    RouteKey INTEGER, InPlanCustomers INTEGER, OutPlanCustomers INTEGER, UnservicedCustomers INTEGER,
    TotalVisited INTEGER, ProductiveCalls INTEGER, UnProductiveCalls INTEGER, NoSaleCalls INTEGER
);

CREATE TABLE RtCCD (
    TypeCode INTEGER, CheckNumber TEXT, BankDetails TEXT, Amount REAL, TransactionKey INTEGER,
    RouteKey INTEGER, VisitKey INTEGER, PaymentIndicator INTEGER, CCDId INTEGER, CheckDate TEXT,
    BranchDetails TEXT, Comment TEXT, UpdateIndicator INTEGER
);

CREATE TABLE RtCheckList (
    CheckListID INTEGER, Description TEXT, CheckListTypeID INTEGER, SequenceNumber INTEGER
);

CREATE TABLE RtCheckListResponse (
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, CheckListID INTEGER, Remarks TEXT, Reason TEXT,
    Status INTEGER, ResponseDate TEXT
);

CREATE TABLE RtCompetitorMapping (
    CustomerID INTEGER, DivisionID INTEGER, CompetitorID1 INTEGER, CompetitorID2 INTEGER,
    CompetitorID3 INTEGER, CompetitorID4 INTEGER, CompetitorID5 INTEGER
);

CREATE TABLE RtContractDetails (
    DisplayType INTEGER, PercentOfDisplay INTEGER, Width REAL, Height REAL, Depth REAL, ContractID INTEGER,
    DetailType INTEGER, Quantity REAL, StartDate TEXT, EndDate TEXT, Remarks TEXT
);

CREATE TABLE RtContracts (
    ContractID INTEGER, ContractCode TEXT, ContractDescription TEXT, ContractType INTEGER, StartDate TEXT,
    EndDate TEXT, Status INTEGER, CustomerID INTEGER
);

CREATE TABLE RtCoreSql (
    QuerySql TEXT, QueryName TEXT
);

CREATE TABLE RtCreditDetail (
    DivisionDescription TEXT, DivisionRemarks TEXT, CustomerID INTEGER, CustomerBalanceDue REAL,
    DivisionID INTEGER, CreditLimit REAL, TotalNumberofInvoices INTEGER, TotalDaysOfInvoices INTEGER,
    OrderAmount REAL, Blocked INTEGER, PDCTotal REAL, IntradayCreditLimit REAL, InvoiceCreditLimit REAL,
    Pending30 REAL, Pending60 REAL, Pending90 REAL, Pending120 REAL
);

CREATE TABLE RtCstAddChgDetail (
    CustomerCode TEXT, CustomerID INTEGER, CustomerStatus INTEGER, GeoCodeX REAL, GeoCodeY REAL,
    RouteKey INTEGER, TypeCode INTEGER, CustomerName TEXT, CstID INTEGER PRIMARY KEY, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, Address1 TEXT,
    Address2 TEXT, Address3 TEXT, Address4 TEXT, City TEXT, State TEXT, Zip TEXT, Phone TEXT, Fax TEXT,
    Email TEXT, ContactPerson TEXT, Notes TEXT, NoOfTills INTEGER, IDNumber INTEGER, HierarchyCode TEXT,
    DateOfBirth TEXT, ApplyConditionalDiscount REAL, AreaType INTEGER, DisableReason TEXT,
    CategoryCode6 TEXT, CategoryCode TEXT, VisitKey INTEGER
);

CREATE TABLE RtCstFeedback (
    FeedBackImage TEXT, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, FeedBackTypeID INTEGER,
    FeedBackTitle TEXT, Remarks TEXT, FeedBackDate TEXT, FeedBackID INTEGER PRIMARY KEY
);

CREATE TABLE RtCstGeoCode (
    CustomerID INTEGER, GeoCodeDate TEXT, GeoCodeX REAL, GeoCodeY REAL, LocationID INTEGER, RouteKey INTEGER
);

CREATE TABLE RtCstOpControl (
    RouteKey INTEGER, VisitKey INTEGER PRIMARY KEY, CustomerID INTEGER, GeoCodeCompliance TEXT,
    VisitCompliance TEXT, StartGeoCodeX REAL, StartGeoCodeY REAL, ScannedFlag INTEGER, OdometerReading REAL,
    InRoutePlan INTEGER, EndGeoCodeX REAL, EndGeoCodeY REAL, TotalVisitTime REAL, LocationID INTEGER,
    VisitDate TEXT, VisitStartDateTime TEXT, IsPasswordUsed INTEGER, VisitEndDateTime TEXT
);

CREATE TABLE RtCstOpControl_Log (
    GeoCodeCompliance TEXT, VisitCompliance TEXT, VisitKey INTEGER PRIMARY KEY, CustomerID INTEGER, RouteKey INTEGER,
    LocationID INTEGER, OdometerReading REAL, VisitDate TEXT, VisitStartDateTime TEXT, VisitEndDateTime TEXT,
    StartGeoCodeX REAL, StartGeoCodeY REAL, EndGeoCodeX REAL, EndGeoCodeY REAL, ScannedFlag INTEGER,
    InRoutePlan INTEGER, IsPasswordUsed INTEGER, TotalVisitTime REAL
);

CREATE TABLE RtCstOrderControl (
    OrderDate TEXT, OrderPrefix TEXT, OrderNumber INTEGER, CustomerID INTEGER, Status INTEGER,
    OrderDeliveryDate TEXT, PromoRecalculate INTEGER, PaymentType INTEGER, DivisionID INTEGER
);

CREATE TABLE RtCstOrderDetail (
    ItemTrxnCode INTEGER, ItemNumber INTEGER, ItemPrice REAL, ItemDeposit REAL, OrderQuantity REAL,
    DeliveredQuantity REAL, ItemPromoAmount REAL, ItemExciseTax REAL, IsFreeGood INTEGER,
    AlternativeQty REAL, OrderPrefix TEXT, OrderNumber INTEGER
);

CREATE TABLE RtCstProPlanDetail (
    RouteKey INTEGER, TransactionKey INTEGER
);

CREATE TABLE RtCstStockCheckImage (
    CustomerID INTEGER, ImageAfter TEXT, MerchLocationID INTEGER, RouteKey INTEGER, VisitKey INTEGER,
    ImageBefore TEXT
);

CREATE TABLE RtCstTrnDetail (
    LocationID INTEGER, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, TransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, AlternativeQty REAL, UnitCost REAL, ItemPrice REAL,
    ItemDeposit REAL, ItemTotalPromotion REAL, ItemExciseTax REAL, PriceChgIndicator INTEGER,
    IsFreeGood INTEGER, DisplayItemQuantity REAL, ItemTaxAmount1 REAL, MRP REAL, SuggestQty REAL
);

CREATE TABLE RtCstTrnDetailUOM (
    LocationID INTEGER, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, TransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, AlternativeQty REAL, UnitCost REAL, ItemPrice REAL,
    ItemDeposit REAL, ItemTotalPromotion REAL, ItemExciseTax REAL, PriceChgIndicator INTEGER,
    IsFreeGood INTEGER, DisplayItemQuantity REAL, ItemTaxAmount1 REAL, MRP REAL, SuggestQty REAL
);

CREATE TABLE RtCstTrnHeader (
    RequestStatus INTEGER, TransactionKey INTEGER PRIMARY KEY, VoidIndicator INTEGER, CustomerID INTEGER,
    BalanceDueAmount REAL, TransactionType INTEGER, DocumentPrefix TEXT, DocumentNumber INTEGER,
    RouteKey INTEGER, VisitKey INTEGER, TransactionDateTime TEXT, PaymentType INTEGER, DivisionID INTEGER,
    LoyaltyPoints REAL, TransmitIndicator INTEGER, NetOffAmount REAL, Priority INTEGER, TotalDebitSales REAL,
    TotalQuantity REAL, PresoldOrderPrefix TEXT, PresoldOrderNumber INTEGER, PresoldOrderDate TEXT,
    OrderDeliveryDate TEXT, TotalCreditSales REAL, TotalDamagedReturns REAL, TotalLines INTEGER,
    HeaderDiscountTaxOffset REAL, TotalTaxes REAL, RouteNumber INTEGER, LocationID INTEGER, FiscalDate TEXT,
    DSDNumber TEXT, OrderDeliveryRoute TEXT, NoSaleReasonCode INTEGER, TotalOtherItems INTEGER,
    CreditLimitExceeded INTEGER, PriceChanged INTEGER, Purpose TEXT, CostCenterID INTEGER,
    ProfitCenterID INTEGER, BeatID INTEGER, WeekNumber INTEGER, DayNumber INTEGER
);

CREATE TABLE RtCurrencyConverter (
    ExchangeRate REAL
);

CREATE TABLE RtCurrencyMaster (
    CurrencyCode TEXT, CurrencyID INTEGER
);

CREATE TABLE RtCurrentRouteBookInf (
    ItemNumber INTEGER, CustomerID INTEGER, OrderPoint REAL, RBCategoryID INTEGER, PricingKey INTEGER,
    StartDate TEXT, EndDate TEXT, BuildToQtyDay1 REAL, InvCheckFlag INTEGER
);

CREATE TABLE RtCustomer (
    MessageKey1 INTEGER, MessageKey2 INTEGER, MessageKey3 INTEGER, MessageKey4 INTEGER, PaymentType INTEGER,
    AuthorizedItemListKey INTEGER, SalesPromotionKey INTEGER, ReturnPromotionkey INTEGER, SurveyKey INTEGER,
    BarcodeCheckDigit TEXT, TotalCreditLimit REAL, TotalBalanceDue REAL, IsTaxable INTEGER,
    PointsAccumulated REAL, RunRate REAL, Address4 TEXT, GeoCodeX REAL, GeoCodeY REAL, CustomerID INTEGER,
    CustomerCode TEXT, CustomerName TEXT, CustomerNameA TEXT, TaxID INTEGER, SalesMode INTEGER,
    CustomerStatus INTEGER, HierarchyCode TEXT, CustomerPriceLevel INTEGER, OfficeAccount INTEGER,
    BillToCustomer TEXT, CustomerPricingKey INTEGER, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT, HierarchyID1 INTEGER, HierarchyID2 INTEGER, EANNumber TEXT,
    Address1 TEXT, Address2 TEXT, Address3 TEXT, City TEXT, State TEXT, Zip TEXT, Phone TEXT, Fax TEXT,
    Email TEXT, ContactPerson TEXT
);

CREATE TABLE RtCustomerCategory (
    CategoryNumber INTEGER, CategoryDescription TEXT, CategoryCode TEXT, CategoryType INTEGER,
    ColorCode TEXT, Hierarchy_Level INTEGER, Parent_Hierarchy TEXT, Hierarchy_Code TEXT
);

CREATE TABLE RtCustomerExclusion (
    ExclusionKey INTEGER, CustomerID INTEGER
);

CREATE TABLE RtCustomerInfo (
    AreaType INTEGER, Citadel TEXT, ProductSectorCode1 TEXT, ProductSectorCode2 TEXT,
    ProductSectorCode3 TEXT, CustomerID INTEGER, PerfectStoreEnrollEligible INTEGER,
    PerfectStoreEnrollStatus INTEGER, SPWEnrollEligible INTEGER, SPWEnrollStatus INTEGER, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT,
    CategoryCode7 TEXT, CategoryCode8 TEXT, CategoryCode9 TEXT, ScanAllCabinetFlag INTEGER,
    ScanWaiveFlag INTEGER, AssetOwnershipStatus INTEGER, BusinessType INTEGER, OutletOwnerType INTEGER,
    TINNumber TEXT, AccountNumber TEXT, PrintFormat TEXT, Address1 TEXT, Address2 TEXT, Address3 TEXT,
    BankCreditEnabled INTEGER, MinimumOrderQuantity REAL, MinimumOrderQuantityUOM TEXT,
    MinimumOrderValue REAL, EnrollEligibility INTEGER, CategoryCode4Filter TEXT, OutletLeadTime TEXT,
    ForceCustomerBarcodeScan INTEGER, DateOfBirth TEXT, PointsAccumulated REAL, ScratchCardApply INTEGER, InviteCode TEXT
);

CREATE TABLE RtCustomerInventory (
    CustomerID INTEGER, QtyLoc1Case REAL, QtyLoc2Case REAL, QtyLoc3Case REAL, ShelfStockCase REAL,
    ItemNumber INTEGER, Available INTEGER, VisitKey INTEGER, ExchangeQty REAL, DisplayItemQuantity1 REAL,
    DisplayItemQuantity2 REAL, DisplayItemQuantity3 REAL, DisplayItemQuantity4 REAL, DisplayTotalQty REAL,
    TransmitIndicator INTEGER, RouteKey INTEGER, OldestCode TEXT, PriceToConsumer REAL
);

CREATE TABLE RtCustomerLSMapping (
    SchemeID INTEGER, CustomerID INTEGER, EnrollStatus INTEGER, TargetAmount REAL, AchievedAmount REAL
);

CREATE TABLE RtCustomerMessage (
    MessageType INTEGER, CustomerID INTEGER, HierarchyCode TEXT, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT, MessageID INTEGER
);

CREATE TABLE RtCustomerParameters (
    ParameterID INTEGER, ParameterValue TEXT, CustomerID INTEGER
);

CREATE TABLE RtCustomerProduct (
    CustomerItemCode TEXT, BillToCustomer TEXT, ItemNumber INTEGER
);

CREATE TABLE RtCustomerPromotion (
    PromotionPlanNumber INTEGER, CustomerKey INTEGER, StartDate TEXT, EndDate TEXT, SequenceNumber INTEGER,
    ActiveIndicator INTEGER
);

CREATE TABLE RtCustomerPromotionMapping (
    PromotionPlanNumber INTEGER, ExclusionCustomerCodes TEXT, GroupSequenceNo INTEGER, StartDate TEXT,
    EndDate TEXT, CustomerID INTEGER, CustomerHierarchyCode TEXT, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT, SegmentID INTEGER, SequenceNumber INTEGER,
    ActiveIndicator INTEGER
);

CREATE TABLE RtCustomerPromotionQuota (
    PromotionAchieved REAL, PromotionApplied INTEGER, PromotionQuotaCode TEXT, CustomerID INTEGER,
    PromotionPlanNumber INTEGER, PromotionQuota REAL, CustomerPromotionQuotaID INTEGER
);

CREATE TABLE RtCustomerSalesHistory (
    PeriodName TEXT, PeriodNameA TEXT, SalesAchieved REAL, SalesTarget REAL, Threshold REAL,
    NoOfDocuments INTEGER, CustomerID INTEGER, SequenceNumber INTEGER, SalesDate TEXT, SalesQty REAL,
    ItemNumber INTEGER, TransactionType INTEGER
);

CREATE TABLE RtCustomerSegment (
    SegmentID INTEGER, CustomerID INTEGER
);

CREATE TABLE RtCustomerTarget (
    MonthTarget REAL, TillDateTarget REAL, Threshold1 REAL, TargetAchieved REAL, DailyAchievement REAL,
    Threshold2 REAL, DisplayIndicator INTEGER, IncludeTargetForPerfectStore INTEGER, ScreenName TEXT,
    CustomerID INTEGER, KPIIndicator INTEGER, SequenceNumber INTEGER, TargetName TEXT, TargetNameA TEXT,
    OutletAchieved REAL, TargetGroup INTEGER
);

CREATE TABLE RtDBTableUpdates (
    Statements TEXT
);

CREATE TABLE RtDivisions (
    DivisionID INTEGER, DivisionCode TEXT, DivisionDescription TEXT, DivisionRemarks TEXT
);

CREATE TABLE RtDocuments (
    DocumentNumber INTEGER, DocumentName TEXT, DocumentPrefix TEXT
);

CREATE TABLE RtEndDaySettlement (
    EndDayID INTEGER PRIMARY KEY, RouteKey INTEGER, DetailTypeCode INTEGER, ListTypeCode INTEGER, Amount REAL
);

CREATE TABLE RtExclusionItem (
    ItemNumber INTEGER, ExclusionKey INTEGER
);

CREATE TABLE RtFieldReminder (
    Description TEXT, Reason TEXT, Remarks TEXT, ResponseDate TEXT, RouteKey INTEGER, VisitKey INTEGER,
    CustomerID INTEGER, ReminderTypeID INTEGER
);

CREATE TABLE RtHierarchyStructure (
    Hierarchy_Name TEXT, No_Of_Levels INTEGER, Level1_Name TEXT, Level2_Name TEXT, Level3_Name TEXT,
    Level4_Name TEXT, Level5_Name TEXT, Level6_Name TEXT, Level7_Name TEXT, Level8_Name TEXT,
    Level9_Name TEXT, Level1_Size INTEGER, Level2_Size INTEGER, Level3_Size INTEGER, Level4_Size INTEGER,
    Level5_Size INTEGER, Level6_Size INTEGER, Level7_Size INTEGER, Level8_Size INTEGER, Level9_Size INTEGER
);

CREATE TABLE RtHolidayCalendar (
    CalendarDate TEXT
);

CREATE TABLE RtInventoryBatchDetails (
    RouteKey INTEGER, DetailKey INTEGER, ItemNumber INTEGER, TransactionTypeCode INTEGER, Quantity REAL,
    BatchNumber TEXT
);

CREATE TABLE RtInventoryTransactionControl (
    LocationType INTEGER, TransferLocation INTEGER, LocationID INTEGER, RouteKey INTEGER,
    TransactionType INTEGER, DocumentPrefix TEXT, DocumentNumber INTEGER, TransactionDateTime TEXT,
    TransmitIndicator INTEGER, VoidIndicator INTEGER, InventoryKey INTEGER, GeoCodeX REAL, GeoCodeY REAL,
    UserID INTEGER, InvoiceNo TEXT, DetailKey INTEGER PRIMARY KEY
);

CREATE TABLE RtInventoryTransactionDetail (
    RouteKey INTEGER, DetailKey INTEGER, TransactionTypeCode INTEGER, ItemNumber INTEGER,
    ActualQuantity REAL, VanSpoilReason INTEGER, Weight REAL, DisplayQuantity REAL
);

CREATE TABLE RtKPICalculationLogic (
    KPIIndicator INTEGER, RealTimeUpate TEXT, NormID INTEGER, IncludeInSummary INTEGER,
    IncludeInAssortment INTEGER
);

CREATE TABLE RtListSelection (
    Description TEXT, ListIDCode INTEGER, Code TEXT, ListTypeCode INTEGER
);

CREATE TABLE RtLoadControl (
    AlternativeQty REAL, BatchNumber TEXT, ItemNumber INTEGER, LoadQuantity REAL, LoadRouteDay INTEGER,
    LoadRouteWeek INTEGER, RouteKey INTEGER, Status INTEGER, AdjustedQty REAL, ReasonCode INTEGER
);

CREATE TABLE RtLoadItems (
    ItemNumber INTEGER, LoadRouteWeek INTEGER, LoadRouteDay INTEGER, LoadQuantity REAL
);

CREATE TABLE RtLocationDetails (
    LocationCode TEXT, LocationID INTEGER, TenantID INTEGER, BaseCurrencyID INTEGER, LocationName TEXT,
    TradeIDNumber TEXT, SalesTaxNumber TEXT, ReferenceCode TEXT, Fax TEXT, Address TEXT, City TEXT,
    State TEXT, Country TEXT, Zip TEXT, Phone TEXT, Email TEXT, Website TEXT, ExciseTaxNumber TEXT
);

CREATE TABLE RtLocationParameters (
    ParameterID INTEGER, ParameterValue TEXT
);

CREATE TABLE RtLoyaltySchemeHeader (
    SchemeID INTEGER, SchemeCode TEXT, SchemeDescription TEXT, SchemeDescriptionA TEXT, GroupCode TEXT,
    GroupDescription TEXT, GroupDescriptionA TEXT, StartDate TEXT, EndDate TEXT, PaymentStartDate TEXT,
    PaymentEndDate TEXT, SchemeType INTEGER
);

CREATE TABLE RtMediaMapping (
    CustomerHierarchy TEXT, MediaID INTEGER
);

CREATE TABLE RTMediaMaster (
    MediaName TEXT, VersionNo INTEGER, MediaID INTEGER, StartDate TEXT, EndDate TEXT, DownloadPath TEXT
);

CREATE TABLE RtMerchLocations (
    MerchLocationID INTEGER, MerchLocationName TEXT, CustomerID INTEGER, Notes TEXT, Width REAL, Height REAL,
    Depth REAL, TotalShelf INTEGER, PlanogramName TEXT, LocationType INTEGER, StoreLocation TEXT
);

CREATE TABLE RtMessage (
    MessageID INTEGER, MessageKey INTEGER, MessageText TEXT
);

CREATE TABLE RtMobileAppMaster (
    ForceApplicationUpdate INTEGER, DownloadPath TEXT, AppVersion TEXT, VersionCode TEXT
);

CREATE TABLE RtModuleFlow (
    NormID1 INTEGER, NormID2 INTEGER, NormID3 INTEGER, NormID4 INTEGER, NormID5 INTEGER, NormID6 INTEGER,
    NormID7 INTEGER, NormID8 INTEGER, NormID9 INTEGER, NormID10 INTEGER, ModuleName TEXT, StepNumber INTEGER
);

CREATE TABLE RtNonServiced (
    ReasonCode INTEGER, CustomerID INTEGER, RouteKey INTEGER, EntryDateTime TEXT
);

CREATE TABLE RtNormDefinition (
    Description TEXT, DescriptionA TEXT, NormID INTEGER, BinaryPosition INTEGER, Code TEXT, ColorCode TEXT,
    FontStyle TEXT, ComplianceDisplay TEXT, ColorPrioritySequence INTEGER, MinLines INTEGER
);

CREATE TABLE RtOrderComments (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, SignaturePath TEXT,
    SignatureUploadStatus INTEGER, DeliveryInstructText TEXT, CapacityVariance REAL, VarianceRemarks TEXT,
    InvoiceCommentText TEXT
);

CREATE TABLE RtOrderDeliveryStatus (
    DeliveryStatus INTEGER, InvoiceNumber INTEGER, InvoicePrefix TEXT, LocationID INTEGER,
    OrderNumber INTEGER, OrderPrefix TEXT, CustomerID INTEGER, ReasonType INTEGER, ReasonCode INTEGER,
    RouteKey INTEGER
);

CREATE TABLE RtOrderHistory (
    OrderStatus INTEGER, HHTOrderNo TEXT, CustomerID INTEGER, SAPNo TEXT
);

CREATE TABLE RtPendingInvoice (
    IsNew INTEGER, SAPNo TEXT, InvoicePrefix TEXT, InvoiceNumber INTEGER, TotalInvoiceAmount REAL,
    CustomerID INTEGER, DivisionID INTEGER, BalanceAmount REAL, InvoiceDate TEXT, DueDate TEXT,
    PaidAmount REAL, LoyaltyPoints REAL, DocumentType INTEGER, RouteNumber INTEGER, LocationID INTEGER,
    SalesmanID INTEGER
);

CREATE TABLE RtPerfectStoreStatus (
    DisplayIndicator INTEGER, ThresholdCount INTEGER, CustomerID INTEGER
);

CREATE TABLE RtPickList (
    ItemNumber INTEGER, PickQty REAL, Status INTEGER, IsReordered INTEGER, MerchLocationID INTEGER,
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, ProductCategoryCode TEXT
);

CREATE TABLE RtPlanogram (
    PlanogramImage TEXT, CustomerID INTEGER
);

CREATE TABLE RtPricingControl (
    StartDate TEXT, EndDate TEXT, PricingCode TEXT, PricingKey INTEGER
);

CREATE TABLE RtPricingDetail (
    DebitPrice REAL, DepositPrice REAL, PriceLevel1 REAL, PriceLevel2 REAL, PriceLevel3 REAL,
    PriceLevel4 REAL, PriceLevel5 REAL, ItemNumber INTEGER, PricingKey INTEGER, CreditPrice REAL,
    DamagePrice REAL, DefaultDebitPrice REAL, DefaultCreditPrice REAL
);

CREATE TABLE RtPrintLog (
    NoofCopies INTEGER, CustomerID INTEGER, RouteKey INTEGER, DocumentNumber INTEGER, DocumentType INTEGER,
    SavedDocument TEXT, PrintDateTime TEXT
);

CREATE TABLE RtProduct (
    DefaultDebitPrice REAL, ItemCode TEXT, UnitCost REAL, TaxID INTEGER, TaxID1 INTEGER, MRP REAL,
    ItemNumber INTEGER, ItemDescription TEXT, ItemDescriptionA TEXT, UnitsOfMeasure TEXT, EANNumber TEXT,
    ItemTypeCode INTEGER, IsBUOM INTEGER, Numerator REAL, Denominator REAL, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT,
    CategoryCode7 TEXT, CategoryCode8 TEXT, CategoryCode9 TEXT, HierarchyID1 INTEGER, HierarchyID2 INTEGER,
    DefaultDepositPrice REAL, UseAlternativeUOM INTEGER, ChangeLimit REAL, PriceLevel1 REAL,
    PriceLevel2 REAL, PriceLevel3 REAL, PriceLevel4 REAL, PriceLevel5 REAL, Weight REAL,
    UseFixedConversion INTEGER, SequenceNumber INTEGER, HierarchyCode TEXT, ShortDescription TEXT,
    IsActive INTEGER, MobileStatus INTEGER, Volume REAL, DefaultCreditPrice REAL, DefaultDamagePrice REAL,
    StockTake INTEGER, ItemShelfLife INTEGER, CodeDateFormat TEXT, IsBatchManaged INTEGER, DivisionID INTEGER
);

CREATE TABLE RtProductCategory (
    CategoryDescription TEXT, CategoryType INTEGER, CategoryNumber INTEGER, CategoryCode TEXT,
    Parent_Hierarchy TEXT, Hierarchy_Level INTEGER
);

CREATE TABLE RtProductGroup (
    GroupNumber INTEGER, ItemNumber INTEGER, UseInOr INTEGER, Quantity REAL, ProductHierarchyCode TEXT,
    UnitsOfMeasure TEXT, PromotionAmount REAL, RangeHigh REAL, RangeLow REAL, RepeatingRange REAL,
    PromotionPlanNumber INTEGER
);

CREATE TABLE RtProductGroupCap (
    RouteProductCapQuotaID INTEGER, ItemNumber INTEGER
);

CREATE TABLE RtPromoDetail (
    PromotionAmount REAL, RouteKey INTEGER, VisitKey INTEGER, PromotionTypeCode INTEGER,
    PromotionQuantity REAL, PromotionQuantityA REAL, TransactionKey INTEGER, PromotionPlanNumber INTEGER,
    ItemTransactionType INTEGER, ItemNumber INTEGER, PromoChgIndicator INTEGER, PromotionIndicator INTEGER
);

CREATE TABLE RtPromoDetailUOM (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemTransactionType INTEGER,
    ItemNumber INTEGER, PromotionTypeCode INTEGER, PromotionAmount REAL, PromotionQuantity REAL,
    PromotionPlanNumber INTEGER, PromoChgIndicator INTEGER, PromotionIndicator INTEGER,
    PromotionQuantityA REAL
);

CREATE TABLE RtPromotionAssignment (
    PromotionPlanNumber INTEGER, RangeLow REAL, RangeHigh REAL, RepeatingRange REAL, PromotionAmount REAL,
    GroupNumber INTEGER, AssignmentType INTEGER
);

CREATE TABLE RtPromotionControl (
    PromotionPlanNumber INTEGER, PromotionCode TEXT, PromotionDescription TEXT, PromotionTypeCode INTEGER,
    HeaderPromoToLineLevelMode INTEGER, RangeBasis INTEGER, QualificationGroup INTEGER,
    AssignmentGroup INTEGER, PerformCriteriaKey INTEGER, AmountBasis INTEGER, PromotionIndicator INTEGER,
    ExclusionOption INTEGER, AllowPromotionQuota REAL, ConditionType INTEGER, ProRata INTEGER,
    PromotionQuotaCode TEXT, MinimumSKU INTEGER, DisplayType INTEGER, AllowLocationQuota REAL,
    AllowCapQuota REAL, HasQualifyProducts INTEGER, PromotionMechanics INTEGER, DisableGiftIcon INTEGER,
    PromotionQuota REAL, StartDate TEXT, EndDate TEXT, SubConditionType INTEGER, PromotionRemarks TEXT
);

CREATE TABLE RtProspectDetails (
    CustomerStatus INTEGER, GeoCodeX REAL, GeoCodeY REAL, IsNew INTEGER, ProspectID INTEGER,
    RouteKey INTEGER, RouteNumber INTEGER, SurveyKey INTEGER, VisitKey INTEGER, CustomerName TEXT,
    Address1 TEXT, Address2 TEXT, Address3 TEXT, City TEXT, State TEXT, Zip TEXT, Phone TEXT, Fax TEXT,
    Email TEXT, ContactPerson TEXT, IDNumber INTEGER, HierarchyCode TEXT, DateofBirth TEXT,
    CategoryCode1 TEXT, CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode5 TEXT, AreaType INTEGER,
    Address4 TEXT
);

CREATE TABLE RtQuotaItemGoal (
    ItemNumber INTEGER, QuotaGoalToday REAL, QuotaGoalMonthly REAL, QuotaAchievedMonthly REAL
);

CREATE TABLE RtQuotaValueGoal (
    QuotaGoalMonthly REAL, QuotaAchievedMonthly REAL
);

CREATE TABLE RtReturnExchange (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemTransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, ManufactureCode TEXT, ReasonCode INTEGER
);

CREATE TABLE RtReturnExchangeUOM (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemTransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, ManufactureCode TEXT, ReasonCode INTEGER
);

CREATE TABLE RtRouteBook (
    CustomerID INTEGER, NormBinaryValues TEXT, ItemNumber INTEGER, ProductHierarchyCode TEXT,
    BuildToQty REAL, SuggestedOrder INTEGER, CustomerHierarchyCode TEXT, TargetAchieved REAL,
    InvCheckFlag INTEGER
);

CREATE TABLE RtRouteCalendar (
    RouteWeek INTEGER, RouteDay INTEGER, CalendarDate TEXT
);

CREATE TABLE RtRouteControl (
    DefaultDelDate TEXT, FiscalDate TEXT, JourneyDate TEXT, RouteDayNumber INTEGER, RouteWeekNumber INTEGER,
    LocationID INTEGER, RouteKey INTEGER, RouteNumber INTEGER, SalesmanID INTEGER, VehicleID INTEGER,
    RouteType INTEGER, NumberOfDays INTEGER, RouteKeyStatus INTEGER, DownloadDateTime TEXT
);

CREATE TABLE RtRouteCredits (
    IsNew INTEGER, RouteNumber INTEGER, SalesmanID INTEGER, ReceivedAmount REAL, CustomerID INTEGER,
    InvoiceNumber INTEGER, InvoicePrefix TEXT, TotalInvoiceAmount REAL, CreditAmount REAL
);

CREATE TABLE RtRouteDetails (
    WarehouseID INTEGER, RouteNumber INTEGER, RouteCode TEXT, RouteName TEXT, RouteNameA TEXT,
    MaxLoadLimit REAL, CreditLimit REAL, ExposureLimit REAL, CurrentHHTVersion TEXT,
    CurrentConfigVersion TEXT, AdminEmail TEXT, Description TEXT, SalesQuotaUsed REAL, SalesQuotaLimit REAL,
    DefaultCashCustomer INTEGER
);

CREATE TABLE RtRouteInventory (
    SaleQty REAL, EndStockQty REAL, ItemNumber INTEGER, RouteKey INTEGER, InventoryKey INTEGER,
    LIPICount REAL, LoadQty REAL, LoadWeight REAL, LOPICount REAL, BatchNumber TEXT, LoadAddQty REAL,
    LoadCutQty REAL, LoadReqQty REAL, TransferIn REAL, TransferOut REAL, ReturnQty REAL, DamagedAddQty REAL,
    DamagedCutQty REAL, UnloadQty REAL, DamagedUnloadQty REAL, EndDamageQty REAL, VanSpoilsQty REAL,
    StockVarianceQty REAL, VanSpoilReturnsQty REAL, EndVanSpoilsQty REAL, PrevStockQty REAL,
    LoadAddWeight REAL, LoadCutWeight REAL, TransferInWeight REAL, TransferOutWeight REAL, SaleWeight REAL,
    ReturnWeight REAL, DamagedAddWeight REAL, DamagedCutWeight REAL, EndStockWeight REAL, UnLoadWeight REAL,
    DamagedUnLoadWeight REAL, EndDamageWeight REAL, VanSpoilsWeight REAL, StockVarianceWeight REAL,
    VanSpoilReturnsWeight REAL, EndVanSpoilsWeight REAL, CheckInUser INTEGER, CheckOutUser INTEGER,
    ItemCodeINV TEXT
);

CREATE TABLE RtRouteMessages (
    MessageCode TEXT, Message TEXT
);

CREATE TABLE RtRouteParameters (
    ParameterValue TEXT, ParameterID INTEGER
);

CREATE TABLE RtRouteProductCapQuota (
    QuotaUsed REAL, RouteProductCapQuotaID INTEGER, CapQuota REAL
);

CREATE TABLE RtRoutePromotionQuota (
    PromotionPlanNumber INTEGER, PromotionQuotaCode TEXT, PromotionQuota REAL, PromotionAchieved REAL,
    RouteNumber INTEGER, PromotionApplied INTEGER
);

CREATE TABLE RtRouteSequence (
    CustomerID INTEGER, SequenceWeek INTEGER, SequenceDay INTEGER, InRoutePlan INTEGER, BeatID INTEGER,
    SequenceNumber INTEGER, RouteKey INTEGER, ServiceStatus INTEGER, WorkingDay INTEGER
);

CREATE TABLE RtRouteTarget (
    DailyAchievement REAL, KPIIndicator INTEGER, TargetName TEXT, TargetNameA TEXT, TargetGroup INTEGER,
    MonthTarget REAL, TillDateTarget REAL, Threshold1 REAL, TargetAchieved REAL, Threshold2 REAL,
    DisplayIndicator INTEGER, SequenceNumber INTEGER, TargetValue REAL
);

CREATE TABLE RtSalesmanDetails (
    SalesmanCode TEXT, SalesmanID INTEGER, SalesmanName TEXT, SalesmanNameA TEXT, Password TEXT,
    PasswordExpiryDate TEXT, HasPasswordModified INTEGER, Phone TEXT
);

CREATE TABLE RtScratchCard (
    CardStatus INTEGER, CustomerID INTEGER, RouteKey INTEGER, TransactionKey INTEGER, VisitKey INTEGER,
    ScratchCardID INTEGER, ScratchCardNo TEXT, CardType INTEGER, CardValue REAL, ItemNumber INTEGER
);

CREATE TABLE RtSegmentMaster (
    SegmentID INTEGER, SegmentCode TEXT, SegmentDescription TEXT, SegmentDescriptionA TEXT
);

CREATE TABLE RtSessionControl (
    ApplicationState INTEGER, InitialDownload INTEGER, ProgramName TEXT, ProgramVersion TEXT
);

CREATE TABLE RtShelf (
    ShelfID INTEGER, Dimensions TEXT, MerchLocationID INTEGER
);

CREATE TABLE RtShelfDetails (
    FacingQty REAL, SideQty REAL, Quantity REAL, ShelfID INTEGER, ItemNumber INTEGER, SequenceNumber INTEGER
);

CREATE TABLE RtShipToAddress (
    ShipAddressID INTEGER, CustomerName TEXT, Address1 TEXT, Address2 TEXT, Address3 TEXT, City TEXT,
    State TEXT, Zip TEXT, Phone TEXT, Fax TEXT, Email TEXT, ContactPerson TEXT, Notes TEXT,
    CategoryCode5 TEXT, RequestID INTEGER
);

CREATE TABLE RtSMTPMapping (
    SMTP_EmailFrom TEXT, SMTP_EmailUserName TEXT, SMTP_EmailPassword TEXT, SMTP_ServerName TEXT,
    SMTP_Port INTEGER, SMTP_FactorySocket TEXT, SMTP_EmailPasswordPlain TEXT
);

CREATE TABLE RtSOFDetail (
    FulfillQuantity REAL, InternalDocumentNo INTEGER, IsFreeGood INTEGER, ItemNumber INTEGER,
    LocationID INTEGER, OrderQuantity REAL, SOFLineID INTEGER, TransactionType INTEGER
);

CREATE TABLE RtSOFHeader (
    CustomerID INTEGER, DocumentNumber INTEGER, DocumentPrefix TEXT, DownloadStatus INTEGER,
    InternalDocumentNo INTEGER, LocationID INTEGER, OrderStatus INTEGER, Remarks TEXT, RouteNumber INTEGER,
    SyncKey INTEGER
);

CREATE TABLE RtStartDay (
    RouteEndOdometer REAL, RouteStartOdometer REAL, RouteKey INTEGER, StartDateTime TEXT,
    TotalDocuments INTEGER, TotalCashs REAL, TotalChecks REAL, TotalCheckRequests INTEGER,
    TotalOrderAmount REAL, TotalInvoiceAmount REAL, TotalChargeSales REAL, TotalCashSales REAL,
    TotalAcctsReceivable REAL, TotalExpenses REAL, InventoryVariance REAL, TotalQty REAL,
    TotalAlternativeQty REAL, EndDayDone INTEGER, EndDateTime TEXT
);

CREATE TABLE RtStatusEnum (
    EnumType INTEGER, StatusID INTEGER, Description TEXT, DescriptionA TEXT, ColorCode TEXT,
    StatusImageURL TEXT, ModifiedDateTime TEXT
);

CREATE TABLE RtStockCheck (
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, MerchLocationID INTEGER,
    ProductCategoryCode TEXT, TotalQtyBefore REAL, TotalFacingBefore REAL, CmpPromotion TEXT,
    ItemNumber INTEGER, TotalQtyAfter REAL, TotalFacingAfter REAL, MRP REAL, TotalExpiryQty REAL,
    Cmp1Name TEXT, Cmp1TotalFacing REAL, Cmp1MRP REAL, Cmp2Name TEXT, Cmp2TotalFacing REAL, Cmp2MRP REAL,
    CmpOtherName TEXT, CmpOtherTotalFacing REAL, CmpOtherMRP REAL, UnitsOfMeasure TEXT
);

CREATE TABLE RtStockExpiryDetails (
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, MerchLocationID INTEGER, ItemNumber INTEGER,
    BatchNo TEXT, ExpiryDate TEXT, ExpiryQty REAL, ExpiryReason TEXT
);

CREATE TABLE RtStreetDetails (
    StreetDescription TEXT, StreetCode TEXT
);

CREATE TABLE RtSurveyAnswerDetail (
    SurveyID INTEGER, QuestionID INTEGER, AnswerID INTEGER, AnswerTitle TEXT, AnswerType INTEGER,
    AnswerSequence INTEGER, AnswerScore REAL, AnswerWeightage REAL
);

CREATE TABLE RtSurveyControl (
    SurveyType INTEGER, SurveyID INTEGER, RecommendScore REAL
);

CREATE TABLE RtSurveyDefinition (
    QuestionType INTEGER, QuestionID INTEGER, SurveyID INTEGER, QuestionTitle TEXT, DisplayType INTEGER,
    MinVal REAL, MaxVal REAL, ResponseLength TEXT, AllowDecimal INTEGER, QuestionSequence INTEGER,
    PageNo INTEGER, ParentQuestionID INTEGER, ThresholdWeightage REAL, AnswerMandatory INTEGER,
    AnswersRules TEXT, QuestionRules TEXT, QuestionCode TEXT, EnableRemarks INTEGER
);

CREATE TABLE RtSurveyPlan (
    SurveyKey INTEGER, SurveyID INTEGER
);

CREATE TABLE RtSurveyResponse (
    SurveyResponse TEXT, RouteKey INTEGER, VisitKey INTEGER, QuestionID INTEGER, SurveyID INTEGER,
    ProspectCode TEXT, CustomerID INTEGER, AnswerID INTEGER, SurveyDateTime TEXT, AnswerScore REAL,
    ParentQuestionID INTEGER, Remarks TEXT
);

CREATE TABLE RtTaskResponse (
    TaskURL TEXT, SubTaskID INTEGER, CustomerID INTEGER, TaskID INTEGER, ResponseDateTime TEXT,
    TimeSpent TEXT, Remarks TEXT, Thumbnail_TaskURL TEXT, VisitKey INTEGER, RouteKey INTEGER,
    ReasonID INTEGER, Status INTEGER
);

CREATE TABLE RtTAXMaster (
    TaxCode TEXT, TaxID INTEGER, TaxPercentage REAL, TaxDescription TEXT, FixedAmount REAL,
    IncludePreviousTax REAL, ApplyTaxOn TEXT, TaxType INTEGER
);

CREATE TABLE RtTenantDetails (
    TenantCode TEXT, TenantID INTEGER, TenantDescription TEXT, PrincipleCode TEXT
);

CREATE TABLE RtTrnTaxDetail (
    TaxableAmount REAL, TaxAmount REAL, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER,
    TaxCode TEXT, ItemNumber INTEGER
);

CREATE TABLE RtTrnTaxDetailUOM (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemNumber INTEGER, TaxCode TEXT,
    TaxableAmount REAL, TaxAmount REAL
);

CREATE TABLE RtUOM (
    MobileVisible INTEGER, BusinessType INTEGER, OutletOwnerType INTEGER, UnitsOfMeasure TEXT,
    UnitsOfMeasureA TEXT
);

CREATE TABLE RtUploadTables (
    WebmethodName TEXT, UploadTableName TEXT, UploadTableType TEXT, UploadQuery TEXT, UploadParameters TEXT,
    Priority INTEGER
);

CREATE TABLE RtVehicleDetails (
    VehicleCode TEXT, VehicleID INTEGER, VehicleTitle TEXT, OilChangeLimit REAL, LastOilChangePrompt REAL
);

CREATE TABLE RtWarehouseDetails (
    WarehouseCode TEXT, WarehouseID INTEGER, Description TEXT, IsActive INTEGER
);

CREATE TABLE RtWarehouseInventory (
    WarehouseID INTEGER, ManufactureCode TEXT, ExpiringQty REAL, ExpiringDate TEXT, Quantity REAL,
    ItemNumber INTEGER, BatchNumber TEXT
);

CREATE TABLE RtXnappUIConfig (
    FieldCode TEXT, FieldRowNumber INTEGER, FieldColumnNumber INTEGER, FieldLayoutNumber INTEGER,
    LayoutWeight REAL, FieldWeight REAL, FieldLabel TEXT, FieldTextColor TEXT, FieldBackgroundColor TEXT,
    FieldLabelTextColor TEXT, FieldTextStyle TEXT, FieldLabelTextStyle TEXT, LayoutWidth TEXT,
    LayoutHeight TEXT, FieldWidth TEXT, FieldHeight TEXT, FieldType INTEGER, HasTextLabel TEXT,
    FieldMargin TEXT, IsMandatory INTEGER, FieldValue REAL, FieldErrorMessage TEXT, FieldInputType INTEGER,
    DBFieldName TEXT, DBFieldTableName TEXT, FieldValueType INTEGER, FieldValueFormat TEXT,
    LayoutWeightSum TEXT, FieldLayoutOrientation TEXT, FieldSeparator TEXT, LayoutPadding TEXT,
    FieldDisplayType INTEGER, FieldLabelA TEXT, FieldErrorMessageA TEXT, FieldValueLength TEXT,
    FormCode TEXT, ComponentCode TEXT, FormID INTEGER
);

CREATE TABLE xdCustomerHierarchy (
    Parent_Hierarchy TEXT, Hierarchy_Name TEXT, Hierarchy_NameA TEXT, Hierarchy_Code TEXT,
    Hierarchy_Level INTEGER, Parent_Hierarchy_Code TEXT
);

CREATE TABLE xdLocationPromotionQuota (
    PromotionAchieved REAL, PromotionApplied INTEGER, PromotionQuotaCode TEXT, LocationID INTEGER,
    PromotionPlanNumber INTEGER, CapQuota REAL, LocationPromotionQuotaID INTEGER, PromotionQuota REAL
);

CREATE TABLE xdProductHierarchy (
    Parent_Hierarchy TEXT, Hierarchy_Name TEXT, Hierarchy_NameA TEXT, Hierarchy_Level INTEGER
);

CREATE TABLE xdProductImage (
    ItemCode TEXT
);

CREATE TABLE xdSalesDetail (
    InternalDocumentNo INTEGER, ItemNumber INTEGER, DocumentNumber INTEGER, SequenceNumber INTEGER,
    ItemCode TEXT, ItemDescription TEXT, ItemDescriptionA TEXT, ItemQuantity REAL, ItemPrice REAL,
    ItemTotalPromotion REAL, ItemExciseTax REAL, IsFreeGood INTEGER
);

CREATE TABLE xdSalesHeader (
    TotalDebitSales REAL, DocumentDate TEXT, DocumentSource TEXT, CustomerID INTEGER, DocumentNumber INTEGER,
    DocumentAmount REAL, TaxAmount REAL, DiscountAmount REAL, InternalDocumentNo INTEGER
);

CREATE TABLE xdSRDetail (
    InternalDocumentNo INTEGER, ItemNumber INTEGER, ItemQuantity REAL
);

CREATE TABLE xdSRHeader (
    CustomerID INTEGER, DocumentAmount REAL, DocumentSource TEXT, InternalDocumentNo INTEGER, TaxAmount REAL,
    TotalCreditSales REAL, SalesInvoiceNo INTEGER
);

CREATE TABLE xdSurveyResponse (
    SurveyResponse TEXT, RouteKey INTEGER, VisitKey INTEGER, QuestionID INTEGER, SurveyID INTEGER,
    ProspectCode TEXT, CustomerID INTEGER, AnswerID INTEGER, SurveyDateTime TEXT, AnswerScore REAL,
    ParentQuestionID INTEGER, Remarks TEXT
);

CREATE TABLE xdUserList (
    UserName TEXT, Description TEXT, UserID INTEGER, ExpireDate TEXT, UserType INTEGER, Password TEXT
);

CREATE TABLE xnCustomerSurveyMapping (
    SurveyKey INTEGER, CustomerID INTEGER, CustomerHierarchyCode TEXT, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT,
    CategoryCode7 TEXT, CategoryCode8 TEXT, CategoryCode9 TEXT
);

CREATE TABLE xnCustomerTaskMapping (
    TaskKey INTEGER, CustomerID INTEGER, CustomerHierarchyCode TEXT, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT
);

CREATE TABLE XnSubtaskDefinition (
    ImageURL TEXT, TaskID INTEGER, SubTaskID INTEGER, Description TEXT, DescriptionA TEXT, Important INTEGER,
    SequenceNo INTEGER
);

CREATE TABLE XnSurveyAnswerDetail (
    SurveyID INTEGER, QuestionID INTEGER, AnswerID INTEGER, AnswerTitle TEXT, AnswerType INTEGER,
    AnswerSequence INTEGER, AnswerScore REAL, AnswerWeightage REAL
);

CREATE TABLE XnSurveyControl (
    SurveyType INTEGER, SurveyID INTEGER, SurveyTitle TEXT, StartDate TEXT, EndDate TEXT, Noofpages INTEGER,
    Mandatory INTEGER
);

CREATE TABLE XnSurveyDefinition (
    QuestionType INTEGER, QuestionID INTEGER, SurveyID INTEGER, QuestionTitle TEXT, DisplayType INTEGER,
    MinVal REAL, MaxVal REAL, ResponseLength TEXT, AllowDecimal INTEGER, QuestionSequence INTEGER,
    PageNo INTEGER, ParentQuestionID INTEGER, ThresholdWeightage REAL, AnswerMandatory INTEGER,
    AnswersRules TEXT, QuestionRules TEXT, QuestionCode TEXT, EnableRemarks INTEGER
);

CREATE TABLE XnSurveyPlan (
    SurveyKey INTEGER, SurveyID INTEGER
);

CREATE TABLE xnTaskDefinition (
    TaskID INTEGER, Description TEXT, DescriptionA TEXT, Important INTEGER, ImageURL TEXT
);

CREATE TABLE xnTaskInstruction (
    Description TEXT, DescriptionA TEXT, TaskID INTEGER, SequenceNo INTEGER
);

CREATE TABLE xnTaskPlanDetail (
    TaskID INTEGER, TaskKey INTEGER
);

CREATE TABLE xoRetailerInfo (
    CustomerID INTEGER
);

CREATE TABLE xoSODetail (
    InternalDocumentNo INTEGER, ItemQuantity REAL, ItemNumber INTEGER, IsFreeGood INTEGER,
    DisplayItemQuantity REAL, ItemPrice REAL, ItemDeposit REAL, ItemTotalPromotion REAL, ItemExciseTax REAL,
    TransactionType INTEGER, ItemDisplayQty REAL, SequenceNumber INTEGER, ItemCode TEXT,
    ItemDescription TEXT, ItemDescriptionA TEXT, DistributedPromotionAmount REAL
);

CREATE TABLE xoSOHeader (
    CustomerID INTEGER, InternalDocumentNo INTEGER, TransactionKey INTEGER, BalanceDueAmount REAL,
    TransactionType INTEGER, TransactionDateTime TEXT, DocumentPrefix TEXT, DocumentNumber INTEGER,
    TotalTaxes REAL, DiscountAmount REAL
);

CREATE TABLE xoSOPromoDetail (
    InternalDocumentNo INTEGER, PromotionAmount REAL, ConditionType INTEGER
);
