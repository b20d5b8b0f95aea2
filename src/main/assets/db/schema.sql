-- Schema of the route database (the device database that the full download brings as a zip).
-- Every table and column that the code's SQL names (inline SQL, ContentValues, cursor reads) and the
-- stored queries in queries.sql use; plain SQLite types. Tables that the code creates itself
-- (RTOUTGOINGMSG, RtHoldedOrder, the chat tables) are left to the code.

CREATE TABLE HstCstTrnDetail (
    ItemNumber INTEGER, ItemQuantity REAL, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER
);

CREATE TABLE HstCstTrnHeader (
    DocumentNumber INTEGER, TransactionDateTime TEXT, BalanceDueAmount REAL, TotalTaxes TEXT,
    NetOffAmount REAL, CustomerID INTEGER, TotalCreditSales TEXT, TotalDebitSales TEXT,
    TransactionType INTEGER, VoidIndicator TEXT, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER
);

CREATE TABLE HstCustomerInventory (
    CustomerID INTEGER, ItemNumber INTEGER, ShelfStockCase TEXT, QtyLoc3Case TEXT, QtyLoc2Case TEXT,
    QtyLoc1Case TEXT, TotalQuantity REAL
);

CREATE TABLE RptCustomerInformation (
    LastInvoiceAmount REAL, LastReceiptAmount REAL, LastReceiptDate TEXT, LastVisitDate TEXT, MTDSales TEXT,
    PerfectStatus INTEGER, PointsAccumulated TEXT, PointsExpiryDate TEXT, SchemeCode TEXT,
    CustomerId INTEGER, LastInvoiceDate TEXT, AverageSales TEXT, PercentGrowth TEXT
);

CREATE TABLE RptCustomerPurchases (
    TrendIndicator TEXT, CustomerID INTEGER, ProductHierarchyCode TEXT, SalesQuantity1 TEXT,
    SalesQuantity2 TEXT, SalesQuantity3 TEXT, SalesQuantity4 TEXT, SalesQuantity5 TEXT, SalesQuantity6 TEXT,
    SalesQuantity7 TEXT, SalesQuantity8 TEXT
);

CREATE TABLE RptCustomerPurchasesSKU (
    AverageSales TEXT, LastSalesQuantity REAL, UnservicedQty REAL, CustomerID INTEGER, ItemNumber INTEGER,
    SalesQuantity1 TEXT, SalesQuantity2 TEXT, SalesQuantity3 TEXT, SalesQuantity4 TEXT, SalesQuantity5 TEXT,
    SalesQuantity6 TEXT, SalesQuantity7 TEXT, SalesQuantity8 TEXT
);

CREATE TABLE RtAppSettings (
    SettingName TEXT, SettingValue REAL
);

CREATE TABLE RtARDetail (
    InvoicePrefix TEXT, InvoiceNumber INTEGER, TransactionKey INTEGER, RouteKey INTEGER, VisitKey INTEGER,
    AmountPaid INTEGER, INVOICEDATE TEXT, Comment TEXT, DivisionID INTEGER
);

CREATE TABLE RtAssetDetails (
    AssetCode TEXT, SerialNo TEXT, EANNo TEXT, Branding TEXT, Capacity TEXT, MaintenanceExpiryDate TEXT,
    AdditionalInfo TEXT, CustomerID INTEGER, AssetID INTEGER, AssetDescription TEXT, AssetImage TEXT,
    PurchaseDate TEXT, PurchaseValue REAL, IsModified TEXT, Width TEXT, Height TEXT, Depth TEXT,
    ModelID INTEGER, MakeID INTEGER, AssetType INTEGER
);

CREATE TABLE RtAssetFault (
    AssetID INTEGER, CustomerID INTEGER, FaultPrefix TEXT, FaultDescription TEXT, FaultLevel INTEGER,
    FaultPriority TEXT, Status INTEGER, RouteNumber INTEGER, FaultDate TEXT, ActionRemarks TEXT,
    TransmitIndicator TEXT, FaultID INTEGER PRIMARY KEY
);

CREATE TABLE RtAssetResponse (
    AssetID INTEGER, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, Response1 TEXT, Response2 TEXT,
    Response3 TEXT, Response4 TEXT, Response5 TEXT, ResponseDateTime TEXT
);

CREATE TABLE RtAssetVerification (
    ScanDate TEXT, RouteRemark TEXT, IsVerified TEXT, AssetPhotoPath TEXT, ProcessIdentifier TEXT,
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
    TargetGroup TEXT, TargetValue REAL, Threshold1 TEXT, TargetAchieved REAL, DailyAchievement REAL,
    Threshold2 TEXT, DisplayIndicator TEXT, SequenceNumber INTEGER
);

CREATE TABLE RtBusinessTypeParameters (
    ParameterID INTEGER, ParameterValue REAL, BusinessType INTEGER
);

CREATE TABLE RtCallSummary (
    RouteKey INTEGER, InPlanCustomers TEXT, OutPlanCustomers TEXT, UnservicedCustomers TEXT,
    TotalVisited TEXT, ProductiveCalls TEXT, UnProductiveCalls TEXT, NoSaleCalls TEXT
);

CREATE TABLE RtCCD (
    TypeCode TEXT, CheckNumber TEXT, BankDetails TEXT, Amount REAL, TransactionKey INTEGER, RouteKey INTEGER,
    VisitKey INTEGER, PAYMENTINDICATOR TEXT, CCDID INTEGER, CheckDate TEXT, BranchDetails TEXT, Comment TEXT,
    UpdateIndicator TEXT
);

CREATE TABLE RtCheckList (
    CheckListID INTEGER, Description TEXT, CheckListTypeID INTEGER, SequenceNumber INTEGER
);

CREATE TABLE RtCheckListResponse (
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, CheckListID INTEGER, Remarks TEXT, Reason TEXT,
    Status INTEGER, ResponseDate TEXT
);

CREATE TABLE RtCompetitorMapping (
    CustomerID INTEGER, DivisionID INTEGER, CompetitorID1 TEXT, CompetitorID2 TEXT, CompetitorID3 TEXT,
    CompetitorID4 TEXT, CompetitorID5 TEXT
);

CREATE TABLE RtContractDetails (
    DisplayType INTEGER, PercentOfDisplay TEXT, Width TEXT, Height TEXT, Depth TEXT, ContractID INTEGER,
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
    DivisionDescription TEXT, DivisionRemarks TEXT, CustomerID INTEGER, CustomerBalanceDue TEXT,
    DivisionID INTEGER, CreditLimit REAL, TotalNumberofInvoices TEXT, TotalDaysOfInvoices TEXT,
    OrderAmount REAL, Blocked TEXT, PDCTotal REAL, IntradayCreditLimit REAL, InvoiceCreditLimit REAL,
    Pending30 TEXT, Pending60 TEXT, Pending90 TEXT, Pending120 TEXT
);

CREATE TABLE RtCstAddChgDetail (
    CustomerCode TEXT, CustomerID INTEGER, CustomerStatus INTEGER, GeoCodeX TEXT, GeoCodeY TEXT,
    RouteKey INTEGER, TypeCode TEXT, CustomerName TEXT, CstID INTEGER, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, Address1 TEXT,
    Address2 TEXT, Address3 TEXT, Address4 TEXT, City TEXT, State TEXT, Zip TEXT, Phone TEXT, Fax TEXT,
    Email TEXT, ContactPerson TEXT, Notes TEXT, NoOfTills TEXT, IDNumber INTEGER, HierarchyCode TEXT,
    DateOfBirth TEXT, ApplyConditionalDiscount REAL, AreaType INTEGER, DisableReason TEXT,
    CategoryCode6 TEXT, CategoryCode TEXT, VisitKey INTEGER
);

CREATE TABLE RtCstFeedback (
    FeedbackImage TEXT, RouteKey INTEGER, VisitKey INTEGER, CustomerID INTEGER, FeedBackTypeID INTEGER,
    FeedBackTitle TEXT, Remarks TEXT, FeedBackDate TEXT, FeedBackID INTEGER PRIMARY KEY
);

CREATE TABLE RtCstGeoCode (
    CustomerID INTEGER, GeoCodeDate TEXT, GeoCodeX TEXT, GeoCodeY TEXT, LocationID INTEGER, RouteKey INTEGER
);

CREATE TABLE RtCstOpControl (
    RouteKey INTEGER, VisitKey INTEGER PRIMARY KEY, CustomerID INTEGER, GeoCodeCompliance TEXT,
    VisitCompliance TEXT, StartGeoCodeX TEXT, StartGeoCodeY TEXT, ScannedFlag INTEGER, OdometerReading TEXT,
    InRoutePlan TEXT, EndGeoCodeX TEXT, EndGeoCodeY TEXT, TotalVisitTime TEXT, LocationID INTEGER,
    VisitDate TEXT, VisitStartDateTime TEXT, IsPasswordUsed TEXT, VisitEndDateTime TEXT
);

CREATE TABLE RtCstOpControl_Log (
    GeoCodeCompliance TEXT, VisitCompliance TEXT, VisitKey INTEGER, customerid INTEGER, RouteKey INTEGER,
    LocationID INTEGER, OdometerReading TEXT, VisitDate TEXT, VisitStartDateTime TEXT, VisitEndDateTime TEXT,
    StartGeoCodeX TEXT, StartGeoCodeY TEXT, EndGeoCodeX TEXT, EndGeoCodeY TEXT, ScannedFlag INTEGER,
    InRoutePlan TEXT, IsPasswordUsed TEXT, TotalVisitTime TEXT
);

CREATE TABLE RtCstOrderControl (
    OrderDate TEXT, OrderPrefix TEXT, OrderNumber INTEGER, CustomerID INTEGER, Status INTEGER,
    OrderDeliveryDate TEXT, PromoRecalculate TEXT, PaymentType INTEGER, DivisionID INTEGER
);

CREATE TABLE RtCstOrderDetail (
    ItemTrxnCode TEXT, ItemNumber INTEGER, ItemPrice REAL, ItemDeposit REAL, OrderQuantity REAL,
    DeliveredQuantity REAL, ItemPromoAmount REAL, ItemExciseTax REAL, IsFreeGood TEXT, AlternativeQty REAL,
    OrderPrefix TEXT, OrderNumber INTEGER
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
    ItemDeposit REAL, ItemTotalPromotion TEXT, ItemExciseTax REAL, PriceChgIndicator TEXT, IsFreeGood TEXT,
    DisplayItemQuantity REAL, ItemTaxAmount1 TEXT, MRP TEXT, SuggestQty REAL
);

CREATE TABLE RtCstTrnDetailUOM (
    LocationID INTEGER, RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, TransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, AlternativeQty REAL, UnitCost REAL, ItemPrice REAL,
    ItemDeposit REAL, ItemTotalPromotion TEXT, ItemExciseTax REAL, PriceChgIndicator TEXT, IsFreeGood TEXT,
    DisplayItemQuantity REAL, ItemTaxAmount1 TEXT, MRP TEXT, SuggestQty REAL
);

CREATE TABLE RtCstTrnHeader (
    RequestStatus INTEGER, TransactionKey INTEGER, VoidIndicator TEXT, CustomerID INTEGER,
    BalanceDueAmount REAL, TransactionType INTEGER, routekey INTEGER, visitkey INTEGER, DocumentPrefix TEXT,
    DocumentNumber INTEGER, TransactionDateTime TEXT, PAYMENTTYPE INTEGER, DivisionID INTEGER,
    LoyaltyPoints REAL, TransmitIndicator TEXT, NetOffAmount REAL, Priority TEXT, TotalDebitSales TEXT,
    TotalQuantity REAL, PresoldOrderPrefix TEXT, PresoldOrderNumber INTEGER, PresoldOrderDate TEXT,
    OrderDeliveryDate TEXT, TotalCreditSales TEXT, TotalDamagedReturns TEXT, TotalLines TEXT,
    HeaderDiscountTaxOffset TEXT, TotalTaxes TEXT, RouteNumber INTEGER, LocationID INTEGER, FiscalDate TEXT,
    DSDNumber TEXT, OrderDeliveryRoute TEXT, NoSaleReasonCode TEXT, TotalOtherItems TEXT,
    CreditLimitExceeded TEXT, PriceChanged TEXT, Purpose TEXT, CostCenterID INTEGER, ProfitCenterID INTEGER,
    BeatID INTEGER, WeekNumber INTEGER, DayNumber INTEGER
);

CREATE TABLE RtCurrencyConverter (
    ExchangeRate REAL
);

CREATE TABLE RtCurrencyMaster (
    CurrencyCode TEXT, CurrencyID INTEGER
);

CREATE TABLE RtCurrentRouteBookInf (
    ItemNumber INTEGER, CustomerID INTEGER, OrderPoint TEXT, RBCategoryID INTEGER, PricingKey INTEGER,
    StartDate TEXT, EndDate TEXT, BuildToQtyDay1 TEXT, InvCheckFlag INTEGER
);

CREATE TABLE RtCustomer (
    MessageKey1 TEXT, MessageKey2 TEXT, MessageKey3 TEXT, MessageKey4 TEXT, PaymentType INTEGER,
    AuthorizedItemListKey INTEGER, SalesPromotionKey INTEGER, ReturnPromotionkey INTEGER, SurveyKey INTEGER,
    BarcodeCheckDigit TEXT, TotalCreditLimit REAL, TotalBalanceDue TEXT, IsTaxable TEXT,
    PointsAccumulated TEXT, RunRate REAL, Address4 TEXT, GeoCodeX TEXT, GeoCodeY TEXT, CustomerID INTEGER,
    CustomerCode TEXT, CustomerName TEXT, CustomerNameA TEXT, TaxID INTEGER, SalesMode INTEGER,
    CustomerStatus INTEGER, HierarchyCode TEXT, CustomerPriceLevel INTEGER, OfficeAccount INTEGER,
    BillToCustomer TEXT, CustomerPricingKey INTEGER, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT, HierarchyID1 TEXT, HierarchyID2 TEXT, EANNumber TEXT,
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
    ProductSectorCode3 TEXT, CustomerId INTEGER, PerfectStoreEnrollEligible TEXT,
    PerfectStoreEnrollStatus INTEGER, SPWEnrollEligible TEXT, SPWEnrollStatus INTEGER, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT,
    CategoryCode7 TEXT, CategoryCode8 TEXT, CategoryCode9 TEXT, ScanAllCabinetFlag INTEGER,
    ScanWaiveFlag INTEGER, AssetOwnershipStatus INTEGER, BusinessType INTEGER, OutletOwnerType INTEGER,
    TINNumber TEXT, AccountNumber TEXT, PrintFormat TEXT, Address1 TEXT, Address2 TEXT, Address3 TEXT,
    BankCreditEnabled TEXT, MinimumOrderQuantity REAL, MinimumOrderQuantityUOM TEXT, MinimumOrderValue REAL,
    EnrollEligibility TEXT, CategoryCode4Filter TEXT, OutletLeadTime TEXT, ForceCustomerBarcodeScan TEXT,
    DateOfBirth TEXT, PointsAccumulated TEXT, ScratchCardApply TEXT
);

CREATE TABLE RtCustomerInventory (
    CustomerID INTEGER, QtyLoc1Case TEXT, QtyLoc2Case TEXT, QtyLoc3Case TEXT, ShelfStockCase TEXT,
    itemNumber INTEGER, Available TEXT, Visitkey INTEGER, ExchangeQty REAL, DisplayItemQuantity1 TEXT,
    DisplayItemQuantity2 TEXT, DisplayItemQuantity3 TEXT, DisplayItemQuantity4 TEXT, DisplayTotalQty REAL,
    TransmitIndicator TEXT, RouteKey INTEGER, OldestCode TEXT, PriceToConsumer TEXT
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
    ParameterID INTEGER, ParameterValue REAL, CustomerID INTEGER
);

CREATE TABLE RtCustomerProduct (
    CustomerItemCode TEXT, BillToCustomer TEXT, ItemNumber INTEGER
);

CREATE TABLE RtCustomerPromotion (
    PromotionPlanNumber INTEGER, CustomerKey INTEGER, StartDate TEXT, EndDate TEXT, SequenceNumber INTEGER,
    ActiveIndicator TEXT
);

CREATE TABLE RtCustomerPromotionMapping (
    PromotionPlanNumber INTEGER, ExclusionCustomerCodes TEXT, GroupSequenceNo INTEGER, StartDate TEXT,
    EndDate TEXT, CustomerID INTEGER, CustomerHierarchyCode TEXT, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT, SegmentID INTEGER, SequenceNumber INTEGER, ActiveIndicator TEXT
);

CREATE TABLE RtCustomerPromotionQuota (
    PromotionAchieved REAL, PromotionApplied TEXT, PromotionQuotaCode TEXT, CustomerID INTEGER,
    PromotionPlanNumber INTEGER, PromotionQuota TEXT, CustomerPromotionQuotaID INTEGER
);

CREATE TABLE RtCustomerSalesHistory (
    PeriodName TEXT, PeriodNameA TEXT, SalesAchieved REAL, SalesTarget REAL, Threshold TEXT,
    NoOfDocuments TEXT, CustomerID INTEGER, SequenceNumber INTEGER, SalesDate TEXT, SalesQty REAL,
    ItemNumber INTEGER, TransactionType INTEGER
);

CREATE TABLE RtCustomerSegment (
    SegmentID INTEGER, CustomerID INTEGER
);

CREATE TABLE RTCustomerTarget (
    MonthTarget REAL, TillDateTarget REAL, Threshold1 TEXT, TargetAchieved REAL, DailyAchievement REAL,
    Threshold2 TEXT, DisplayIndicator TEXT, IncludeTargetForPerfectStore TEXT, ScreenName TEXT,
    CustomerID INTEGER, KPIIndicator TEXT, SequenceNumber INTEGER, TargetName TEXT, TargetNameA TEXT,
    OutletAchieved REAL, TargetGroup TEXT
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
    EndDayID INTEGER PRIMARY KEY, RouteKey INTEGER, DetailTypeCode TEXT, ListTypeCode TEXT, Amount REAL
);

CREATE TABLE RtExclusionItem (
    ItemNumber INTEGER, ExclusionKey INTEGER
);

CREATE TABLE RtFieldReminder (
    Description TEXT, Reason TEXT, Remarks TEXT, ResponseDate TEXT, RouteKey INTEGER, VisitKey INTEGER,
    CustomerID INTEGER, ReminderTypeID INTEGER
);

CREATE TABLE RtHierarchyStructure (
    Hierarchy_Name TEXT, No_Of_Levels TEXT, Level1_Name TEXT, Level2_Name TEXT, Level3_Name TEXT,
    Level4_Name TEXT, Level5_Name TEXT, Level6_Name TEXT, Level7_Name TEXT, Level8_Name TEXT,
    Level9_Name TEXT, Level1_Size TEXT, Level2_Size TEXT, Level3_Size TEXT, Level4_Size TEXT,
    Level5_Size TEXT, Level6_Size TEXT, Level7_Size TEXT, Level8_Size TEXT, Level9_Size TEXT
);

CREATE TABLE RtHolidayCalendar (
    CalendarDate TEXT
);

CREATE TABLE RtInventoryBatchDetails (
    RouteKey INTEGER, DetailKey INTEGER, ItemNumber INTEGER, TransactionTypeCode TEXT, Quantity REAL,
    BatchNumber TEXT
);

CREATE TABLE RtInventoryTransactionControl (
    LocationType INTEGER, TransferLocation TEXT, LocationID INTEGER, RouteKey INTEGER,
    TransactionType INTEGER, DocumentPrefix TEXT, DocumentNumber INTEGER, TransactionDateTime TEXT,
    TransmitIndicator TEXT, VoidIndicator TEXT, InventoryKey INTEGER, GeoCodeX TEXT, GeoCodeY TEXT,
    UserID INTEGER, InvoiceNo TEXT, DetailKey INTEGER PRIMARY KEY
);

CREATE TABLE RtInventoryTransactionDetail (
    RouteKey INTEGER, DetailKey INTEGER, TransactionTypeCode TEXT, ItemNumber INTEGER, ActualQuantity REAL,
    VanSpoilReason TEXT, Weight REAL, DisplayQuantity REAL
);

CREATE TABLE RtKPICalculationLogic (
    KPIIndicator TEXT, RealTimeUpate TEXT, NormID INTEGER, IncludeInSummary TEXT, IncludeInAssortment TEXT
);

CREATE TABLE RtListSelection (
    Description TEXT, ListIDCode TEXT, Code TEXT, ListTypeCode TEXT
);

CREATE TABLE RtLoadControl (
    AlternativeQty REAL, BatchNumber TEXT, ItemNumber INTEGER, LoadQuantity REAL, LoadRouteDay INTEGER,
    LoadRouteWeek INTEGER, RouteKey INTEGER, Status INTEGER, AdjustedQty REAL, ReasonCode TEXT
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
    ParameterID INTEGER, ParameterValue REAL
);

CREATE TABLE RtLoyaltySchemeHeader (
    SchemeID INTEGER, SchemeCode TEXT, SchemeDescription TEXT, SchemeDescriptionA TEXT, GroupCode TEXT,
    GroupDescription TEXT, GroupDescriptionA TEXT, StartDate TEXT, EndDate TEXT, PaymentStartDate TEXT,
    PaymentEndDate TEXT, SchemeType INTEGER
);

CREATE TABLE RtMediaMapping (
    CustomerHierarchy TEXT, MediaID INTEGER
);

CREATE TABLE RtMediaMaster (
    MediaName TEXT, VersionNo INTEGER, MediaID INTEGER, StartDate TEXT, EndDate TEXT, DownloadPath TEXT
);

CREATE TABLE RtMerchLocations (
    MerchLocationID INTEGER, MerchLocationName TEXT, CustomerID INTEGER, Notes TEXT, Width TEXT, Height TEXT,
    Depth TEXT, TotalShelf TEXT, PlanogramName TEXT, LocationType INTEGER, StoreLocation TEXT
);

CREATE TABLE RtMessage (
    MessageID INTEGER, MessageKey INTEGER, MessageText TEXT
);

CREATE TABLE RtMobileAppMaster (
    ForceApplicationUpdate TEXT, DownloadPath TEXT, AppVersion TEXT, VersionCode TEXT
);

CREATE TABLE RtModuleFlow (
    NormID1 TEXT, NormID2 TEXT, NormID3 TEXT, NormID4 TEXT, NormID5 TEXT, NormID6 TEXT, NormID7 TEXT,
    NormID8 TEXT, NormID9 TEXT, NormID10 TEXT, ModuleName TEXT, StepNumber INTEGER
);

CREATE TABLE RtNonServiced (
    ReasonCode TEXT, CustomerID INTEGER, RouteKey INTEGER, EntryDateTime TEXT
);

CREATE TABLE RtNormDefinition (
    Description TEXT, DescriptionA TEXT, NormID INTEGER, BinaryPosition TEXT, Code TEXT, ColorCode TEXT,
    FontStyle TEXT, ComplianceDisplay TEXT, ColorPrioritySequence INTEGER, MinLines TEXT
);

CREATE TABLE RtOrderComments (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, SignaturePath TEXT,
    SignatureUploadStatus INTEGER, DeliveryInstructText TEXT, CapacityVariance TEXT, VarianceRemarks TEXT,
    InvoiceCommentText TEXT
);

CREATE TABLE RtOrderDeliveryStatus (
    DeliveryStatus INTEGER, InvoiceNumber INTEGER, InvoicePrefix TEXT, LocationID INTEGER,
    OrderNumber INTEGER, OrderPrefix TEXT, CustomerID INTEGER, ReasonType INTEGER, ReasonCode TEXT,
    RouteKey INTEGER
);

CREATE TABLE RtorderHistory (
    ORDERSTATUS INTEGER, HHTOrderNo TEXT, CustomerID INTEGER, SAPNo TEXT
);

CREATE TABLE RtPendingInvoice (
    IsNew TEXT, SAPNo TEXT, InvoicePrefix TEXT, InvoiceNumber INTEGER, TOTALINVOICEAMOUNT REAL,
    CUSTOMERID INTEGER, DivisionID INTEGER, BalanceAmount REAL, InvoiceDate TEXT, DueDate TEXT,
    PaidAmount REAL, LoyaltyPoints REAL, DocumentType INTEGER, RouteNumber INTEGER, LocationID INTEGER,
    SalesmanID INTEGER
);

CREATE TABLE RtPerfectStoreStatus (
    DisplayIndicator TEXT, ThresholdCount INTEGER, CustomerID INTEGER
);

CREATE TABLE RtPickList (
    ItemNumber INTEGER, PickQty REAL, Status INTEGER, IsReordered TEXT, MerchLocationID INTEGER,
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, ProductCategoryCode TEXT
);

CREATE TABLE RtPlanogram (
    PlanogramImage TEXT, CustomerID INTEGER
);

CREATE TABLE RtPricingControl (
    StartDate TEXT, EndDate TEXT, PricingCode TEXT, PricingKey INTEGER
);

CREATE TABLE RtPricingDetail (
    DebitPrice REAL, DepositPrice REAL, PriceLevel1 TEXT, PriceLevel2 TEXT, PriceLevel3 TEXT,
    PriceLevel4 TEXT, PriceLevel5 TEXT, ItemNumber INTEGER, PricingKey INTEGER, CreditPrice REAL,
    DamagePrice REAL, DefaultDebitPrice REAL, DefaultCreditPrice REAL
);

CREATE TABLE RtPrintLog (
    NoofCopies TEXT, CustomerID INTEGER, RouteKey INTEGER, DocumentNumber INTEGER, DocumentType INTEGER,
    SavedDocument TEXT, PrintDateTime TEXT
);

CREATE TABLE RtProduct (
    DefaultDebitPrice REAL, ItemCode TEXT, UnitCost REAL, TaxID INTEGER, TaxID1 TEXT, MRP TEXT,
    ItemNumber INTEGER, ItemDescription TEXT, ItemDescriptionA TEXT, UnitsOfMeasure TEXT, EANNumber TEXT,
    ItemTypeCode TEXT, IsBUOM TEXT, Numerator TEXT, Denominator TEXT, CategoryCode1 TEXT, CategoryCode2 TEXT,
    CategoryCode3 TEXT, CategoryCode4 TEXT, CategoryCode5 TEXT, CategoryCode6 TEXT, CategoryCode7 TEXT,
    CategoryCode8 TEXT, CategoryCode9 TEXT, HierarchyID1 TEXT, HierarchyID2 TEXT, DefaultDepositPrice REAL,
    UseAlternativeUOM TEXT, ChangeLimit REAL, PriceLevel1 TEXT, PriceLevel2 TEXT, PriceLevel3 TEXT,
    PriceLevel4 TEXT, PriceLevel5 TEXT, Weight REAL, UseFixedConversion TEXT, SequenceNumber INTEGER,
    HierarchyCode TEXT, ShortDescription TEXT, IsActive INTEGER, MobileStatus INTEGER, Volume REAL,
    DefaultCreditPrice REAL, DefaultDamagePrice REAL, StockTake TEXT, ItemShelfLife TEXT,
    CodeDateFormat TEXT, IsBatchManaged TEXT, DivisionID INTEGER
);

CREATE TABLE RtProductCategory (
    CategoryDescription TEXT, CategoryType INTEGER, CategoryNumber INTEGER, CategoryCode TEXT,
    Parent_Hierarchy TEXT, Hierarchy_Level INTEGER
);

CREATE TABLE RtProductGroup (
    GroupNumber INTEGER, ItemNumber INTEGER, UseInOr TEXT, Quantity REAL, ProductHierarchyCode TEXT,
    UnitsOfMeasure TEXT, PromotionAmount REAL, RangeHigh TEXT, RangeLow TEXT, RepeatingRange TEXT,
    PromotionPlanNumber INTEGER
);

CREATE TABLE RtProductGroupCap (
    RouteProductCapQuotaID INTEGER, ItemNumber INTEGER
);

CREATE TABLE RtPromoDetail (
    PromotionAmount REAL, RouteKey INTEGER, VisitKey INTEGER, PromotionTypeCode TEXT, PromotionQuantity REAL,
    PromotionQuantityA TEXT, TransactionKey INTEGER, PromotionPlanNumber INTEGER,
    ItemTransactionType INTEGER, ItemNumber INTEGER, PromoChgIndicator TEXT, PromotionIndicator TEXT
);

CREATE TABLE RtPromoDetailUOM (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemTransactionType INTEGER,
    ItemNumber INTEGER, PromotionTypeCode TEXT, PromotionAmount REAL, PromotionQuantity REAL,
    PromotionPlanNumber INTEGER, PromoChgIndicator TEXT, PromotionIndicator TEXT, PromotionQuantityA TEXT
);

CREATE TABLE RtPromotionAssignment (
    PromotionPlanNumber INTEGER, RangeLow TEXT, RangeHigh TEXT, RepeatingRange TEXT, PromotionAmount REAL,
    GroupNumber INTEGER, AssignmentType INTEGER
);

CREATE TABLE RtPromotionControl (
    PromotionPlanNumber INTEGER, PromotionCode TEXT, PromotionDescription TEXT, PromotionTypeCode TEXT,
    HeaderPromoToLineLevelMode INTEGER, RangeBasis TEXT, QualificationGroup TEXT, AssignmentGroup TEXT,
    PerformCriteriaKey INTEGER, AmountBasis TEXT, PromotionIndicator TEXT, ExclusionOption TEXT,
    AllowPromotionQuota TEXT, ConditionType INTEGER, ProRata TEXT, PromotionQuotaCode TEXT, MinimumSKU TEXT,
    DisplayType INTEGER, AllowLocationQuota TEXT, AllowCapQuota TEXT, HasQualifyProducts TEXT,
    PromotionMechanics TEXT, DisableGiftIcon TEXT, PromotionQuota TEXT, StartDate TEXT, EndDate TEXT,
    SubConditionType INTEGER, PromotionRemarks TEXT
);

CREATE TABLE RtProspectDetails (
    CustomerStatus INTEGER, GeoCodeX TEXT, GeoCodeY TEXT, IsNew TEXT, ProspectID INTEGER, RouteKey INTEGER,
    RouteNumber INTEGER, SurveyKey INTEGER, VisitKey INTEGER, CustomerName TEXT, Address1 TEXT,
    Address2 TEXT, Address3 TEXT, City TEXT, State TEXT, Zip TEXT, Phone TEXT, Fax TEXT, Email TEXT,
    ContactPerson TEXT, IDNumber INTEGER, HierarchyCode TEXT, DateOfBirth TEXT, CategoryCode1 TEXT,
    CategoryCode2 TEXT, CategoryCode3 TEXT, CategoryCode5 TEXT, AreaType INTEGER, Address4 TEXT
);

CREATE TABLE RtQuotaValueGoal (
    QuotaGoalMonthly TEXT, QuotaAchievedMonthly TEXT
);

CREATE TABLE RtReturnExchange (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemTransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, ManufactureCode TEXT, ReasonCode TEXT
);

CREATE TABLE RtReturnExchangeUOM (
    RouteKey INTEGER, VisitKey INTEGER, TransactionKey INTEGER, ItemTransactionType INTEGER,
    ItemNumber INTEGER, ItemQuantity REAL, ManufactureCode TEXT, ReasonCode TEXT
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
    IsNew TEXT, RouteNumber INTEGER, SalesmanID INTEGER, ReceivedAmount REAL, CustomerID INTEGER,
    InvoiceNumber INTEGER, InvoicePrefix TEXT, TotalInvoiceAmount REAL, CreditAmount REAL
);

CREATE TABLE RtRouteDetails (
    WarehouseID INTEGER, RouteNumber INTEGER, RouteCode TEXT, RouteName TEXT, RouteNameA TEXT,
    MaxLoadLimit REAL, CreditLimit REAL, ExposureLimit REAL, CurrentHHTVersion TEXT,
    CurrentConfigVersion TEXT, AdminEmail TEXT, Description TEXT, SalesQuotaUsed TEXT, SalesQuotaLimit REAL,
    DefaultCashCustomer TEXT
);

CREATE TABLE RTROUTEINVENTORY (
    SALEQTY REAL, ENDSTOCKQTY REAL, ITEMNUMBER INTEGER, ROUTEKEY INTEGER, INVENTORYKEY INTEGER,
    LIPICount INTEGER, LoadQty REAL, LoadWeight REAL, LOPICount INTEGER, BatchNumber TEXT, LoadAddQty REAL,
    LoadCutQty REAL, LoadReqQty REAL, TransferIn TEXT, TransferOut TEXT, ReturnQty REAL, DamagedAddQty REAL,
    DamagedCutQty REAL, UnLoadQty REAL, DamagedUnloadQty REAL, EndDamageQty REAL, VanSpoilsQty REAL,
    StockVarianceQty REAL, VanSpoilReturnsQty REAL, EndVanSpoilsQty REAL, PrevStockQty REAL,
    LoadAddWeight REAL, LoadCutWeight REAL, TransferInWeight REAL, TransferOutWeight REAL, SaleWeight REAL,
    ReturnWeight REAL, DamagedAddWeight REAL, DamagedCutWeight REAL, EndStockWeight REAL, UnLoadWeight REAL,
    DamagedUnLoadWeight REAL, EndDamageWeight REAL, VanSpoilsWeight REAL, StockVarianceWeight REAL,
    VanSpoilReturnsWeight REAL, EndVanSpoilsWeight REAL, CheckInUser TEXT, CheckOutUser TEXT,
    ItemCodeINV TEXT
);

CREATE TABLE RtRouteMessages (
    MessageCode TEXT, Message TEXT
);

CREATE TABLE RtRouteParameters (
    ParameterValue REAL, ParameterID INTEGER
);

CREATE TABLE RtRouteProductCapQuota (
    QuotaUsed TEXT, RouteProductCapQuotaID INTEGER, CapQuota TEXT
);

CREATE TABLE RtRoutePromotionQuota (
    PromotionPlanNumber INTEGER, PromotionQuotaCode TEXT, PromotionQuota TEXT, PromotionAchieved REAL,
    RouteNumber INTEGER, PromotionApplied TEXT
);

CREATE TABLE RtRouteSequence (
    CustomerID INTEGER, SequenceWeek INTEGER, SequenceDay INTEGER, InRoutePlan TEXT, BeatID INTEGER,
    SequenceNumber INTEGER, RouteKey INTEGER, ServiceStatus INTEGER, WorkingDay INTEGER
);

CREATE TABLE RtRouteTarget (
    DailyAchievement REAL, KPIIndicator TEXT, TargetName TEXT, TargetNameA TEXT, TargetGroup TEXT,
    MonthTarget REAL, TillDateTarget REAL, Threshold1 TEXT, TargetAchieved REAL, Threshold2 TEXT,
    DisplayIndicator TEXT, SequenceNumber INTEGER, TargetValue REAL
);

CREATE TABLE RtSalesmanDetails (
    SalesmanCode TEXT, SalesmanID INTEGER, SalesmanName TEXT, SalesmanNameA TEXT, Password TEXT,
    PasswordExpiryDate TEXT, HasPasswordModified TEXT, Phone TEXT
);

CREATE TABLE RtScratchCard (
    CardStatus INTEGER, CustomerID INTEGER, RouteKey INTEGER, TransactionKey INTEGER, VisitKey INTEGER,
    ScratchCardID INTEGER, ScratchCardNo TEXT, CardType INTEGER, CardValue REAL, ItemNumber INTEGER
);

CREATE TABLE RtSegmentMaster (
    SegmentID INTEGER, SegmentCode TEXT, SegmentDescription TEXT, SegmentDescriptionA TEXT
);

CREATE TABLE RtSessionControl (
    ApplicationState TEXT, InitialDownload TEXT, ProgramName TEXT, ProgramVersion TEXT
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
    SMTP_Port TEXT, SMTP_FactorySocket TEXT, SMTP_EmailPasswordPlain TEXT
);

CREATE TABLE RtSOFDetail (
    FulfillQuantity REAL, InternalDocumentNo INTEGER, IsFreeGood TEXT, ItemNumber INTEGER,
    LocationID INTEGER, OrderQuantity REAL, SOFLineID INTEGER, TransactionType INTEGER
);

CREATE TABLE RtSOFHeader (
    CustomerID INTEGER, DocumentNumber INTEGER, DocumentPrefix TEXT, DownloadStatus INTEGER,
    InternalDocumentNo INTEGER, LocationID INTEGER, OrderStatus INTEGER, Remarks TEXT, RouteNumber INTEGER,
    SyncKey INTEGER
);

CREATE TABLE RtStartDay (
    RouteEndOdometer TEXT, RouteStartOdometer TEXT, RouteKey INTEGER, StartDateTime TEXT,
    TotalDocuments TEXT, TotalCashs TEXT, TotalChecks TEXT, TotalCheckRequests TEXT, TotalOrderAmount REAL,
    TotalInvoiceAmount REAL, TotalChargeSales TEXT, TotalCashSales TEXT, TotalAcctsReceivable TEXT,
    TotalExpenses TEXT, InventoryVariance TEXT, TotalQty REAL, TotalAlternativeQty REAL, EndDayDone TEXT,
    EndDateTime TEXT
);

CREATE TABLE RtStatusEnum (
    EnumType INTEGER, StatusID INTEGER, Description TEXT, DescriptionA TEXT, ColorCode TEXT,
    StatusImageURL TEXT, ModifiedDateTime TEXT
);

CREATE TABLE RtStockCheck (
    CustomerID INTEGER, RouteKey INTEGER, VisitKey INTEGER, MerchLocationID INTEGER,
    ProductCategoryCode TEXT, TotalQtyBefore TEXT, TotalFacingBefore TEXT, CmpPromotion TEXT,
    ItemNumber INTEGER, TotalQtyAfter TEXT, TotalFacingAfter TEXT, MRP TEXT, TotalExpiryQty REAL,
    Cmp1Name TEXT, Cmp1TotalFacing TEXT, Cmp1MRP TEXT, Cmp2Name TEXT, Cmp2TotalFacing TEXT, Cmp2MRP TEXT,
    CmpOtherName TEXT, CmpOtherTotalFacing TEXT, CmpOtherMRP TEXT, UnitsOfMeasure TEXT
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
    AnswerSequence INTEGER, AnswerScore TEXT, AnswerWeightage TEXT
);

CREATE TABLE RtSurveyControl (
    SurveyType INTEGER, SurveyID INTEGER, RecommendScore TEXT
);

CREATE TABLE RtSurveyDefinition (
    QuestionType INTEGER, QuestionID INTEGER, SurveyID INTEGER, QuestionTitle TEXT, DisplayType INTEGER,
    MinVal TEXT, MaxVal TEXT, ResponseLength TEXT, AllowDecimal TEXT, QuestionSequence INTEGER,
    PageNo INTEGER, ParentQuestionID INTEGER, ThresholdWeightage TEXT, AnswerMandatory TEXT,
    AnswersRules TEXT, QuestionRules TEXT, QuestionCode TEXT, EnableRemarks TEXT
);

CREATE TABLE RTSURVEYPLAN (
    SurveyKey INTEGER, SurveyID INTEGER
);

CREATE TABLE RtSurveyResponse (
    SurveyResponse TEXT, RouteKey INTEGER, VisitKey INTEGER, QuestionID INTEGER, SurveyID INTEGER,
    ProspectCode TEXT, CustomerID INTEGER, AnswerID INTEGER, SurveyDateTime TEXT, AnswerScore TEXT,
    ParentQuestionID INTEGER, Remarks TEXT
);

CREATE TABLE RtTaskResponse (
    TaskURL TEXT, SubTaskID INTEGER, CustomerID INTEGER, TaskID INTEGER, ResponseDateTime TEXT,
    TimeSpent TEXT, Remarks TEXT, Thumbnail_TaskURL TEXT, VisitKey INTEGER, RouteKey INTEGER,
    ReasonID INTEGER, Status INTEGER
);

CREATE TABLE RtTAXMaster (
    TaxPercentage REAL, TaxDescription TEXT, TaxID INTEGER, FixedAmount REAL, IncludePreviousTax REAL,
    ApplyTaxOn TEXT, TaxType INTEGER, TaxCode TEXT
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
    MobileVisible TEXT, BusinessType INTEGER, OutletOwnerType INTEGER, UnitsOfMeasure TEXT,
    UnitsOfMeasureA TEXT
);

CREATE TABLE RtUploadTables (
    WebmethodName TEXT, UploadTableType INTEGER, Priority TEXT
);

CREATE TABLE RtVehicleDetails (
    VehicleCode TEXT, VehicleID INTEGER, VehicleTitle TEXT, OilChangeLimit REAL, LastOilChangePrompt TEXT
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
    FieldMargin TEXT, IsMandatory TEXT, FieldValue REAL, FieldErrorMessage TEXT, FieldInputType INTEGER,
    DBFieldName TEXT, DBFieldTableName TEXT, FieldValueType INTEGER, fieldValueFormat TEXT,
    LayoutWeightSum TEXT, FieldLayoutOrientation TEXT, FieldSeparator TEXT, LayoutPadding TEXT,
    FieldDisplayType INTEGER, FieldLabelA TEXT, FieldErrorMessageA TEXT, FieldValueLength TEXT,
    FormCode TEXT, ComponentCode TEXT, FormID INTEGER
);

CREATE TABLE xdCustomerHierarchy (
    Parent_Hierarchy TEXT, Hierarchy_Name TEXT, Hierarchy_NameA TEXT, Hierarchy_Code TEXT,
    Hierarchy_Level INTEGER, Parent_Hierarchy_Code TEXT
);

CREATE TABLE xdLocationPromotionQuota (
    PromotionAchieved REAL, PromotionApplied TEXT, PromotionQuotaCode TEXT, LocationID INTEGER,
    PromotionPlanNumber INTEGER, CapQuota TEXT, LocationPromotionQuotaID INTEGER, PromotionQuota TEXT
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
    ItemTotalPromotion TEXT, ItemExciseTax REAL, IsFreeGood TEXT
);

CREATE TABLE xdSalesHeader (
    TotalDebitSales TEXT, DocumentDate TEXT, DocumentSource TEXT, CustomerID INTEGER, DocumentNumber INTEGER,
    DocumentAmount REAL, TaxAmount REAL, DiscountAmount REAL, InternalDocumentNo INTEGER
);

CREATE TABLE xdSRDetail (
    InternalDocumentNo INTEGER, ItemNumber INTEGER, ItemQuantity REAL
);

CREATE TABLE xdSRHeader (
    CustomerID INTEGER, DocumentAmount REAL, DocumentSource TEXT, InternalDocumentNo INTEGER, TaxAmount REAL,
    TotalCreditSales TEXT, SalesInvoiceNo INTEGER
);

CREATE TABLE xdSurveyResponse (
    SurveyResponse TEXT, RouteKey INTEGER, VisitKey INTEGER, QuestionID INTEGER, SurveyID INTEGER,
    ProspectCode TEXT, CustomerID INTEGER, AnswerID INTEGER, SurveyDateTime TEXT, AnswerScore TEXT,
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
    ImageURL TEXT, TaskID INTEGER, SubTaskID INTEGER, Description TEXT, DescriptionA TEXT, Important TEXT,
    SequenceNo INTEGER
);

CREATE TABLE XnSurveyAnswerDetail (
    SurveyID INTEGER, QuestionID INTEGER, AnswerID INTEGER, AnswerTitle TEXT, AnswerType INTEGER,
    AnswerSequence INTEGER, AnswerScore TEXT, AnswerWeightage TEXT
);

CREATE TABLE xnSurveyControl (
    SurveyType INTEGER, SurveyID INTEGER, SurveyTitle TEXT, StartDate TEXT, EndDate TEXT, Noofpages TEXT,
    Mandatory TEXT
);

CREATE TABLE XnSurveyDefinition (
    QuestionType INTEGER, QuestionID INTEGER, SurveyID INTEGER, QuestionTitle TEXT, DisplayType INTEGER,
    MinVal TEXT, MaxVal TEXT, ResponseLength TEXT, AllowDecimal TEXT, QuestionSequence INTEGER,
    PageNo INTEGER, ParentQuestionID INTEGER, ThresholdWeightage TEXT, AnswerMandatory TEXT,
    AnswersRules TEXT, QuestionRules TEXT, QuestionCode TEXT, EnableRemarks TEXT
);

CREATE TABLE xnSURVEYPLAN (
    SurveyKey INTEGER, SurveyID INTEGER
);

CREATE TABLE XnTaskDefinition (
    TaskID INTEGER, Description TEXT, DescriptionA TEXT, Important TEXT, ImageURL TEXT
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

CREATE TABLE xoSoDetail (
    InternalDocumentNo INTEGER, ItemQuantity REAL, ItemNumber INTEGER, IsFreeGood TEXT,
    DisplayItemQuantity REAL, ItemPrice REAL, ItemDeposit REAL, ItemTotalPromotion TEXT, ItemExciseTax REAL,
    TransactionType INTEGER, ItemDisplayQty REAL, SequenceNumber INTEGER, ItemCode TEXT,
    ItemDescription TEXT, ItemDescriptionA TEXT, DistributedPromotionAmount REAL
);

CREATE TABLE xoSoHeader (
    CustomerID INTEGER, InternalDocumentNo INTEGER, TransactionKey INTEGER, BalanceDueAmount REAL,
    TransactionType INTEGER, TransactionDateTime TEXT, DocumentPrefix TEXT, DocumentNumber INTEGER,
    TotalTaxes TEXT, DiscountAmount REAL
);

CREATE TABLE xoSOPromoDetail (
    InternalDocumentNo INTEGER, PromotionAmount REAL, ConditionType INTEGER
);
