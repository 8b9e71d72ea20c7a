package unnamed; public class BookFolders { }
